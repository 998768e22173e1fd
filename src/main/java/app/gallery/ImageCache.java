/*
 * Lazily creates one shared instance under a class lock and returns the ImageItem list stored
 * under a key; getImages returns null for an unknown key and throws when the map or instance is
 * null.
 */
package app.gallery;

import com.zentaria.dallas_core.ui.imagepicker.bean.ImageItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageCache {
    public static ImageCache instance;
    public Map<String,List<ImageItem>> imageMap=new HashMap<>();

    public static ImageCache getInstance(){
        synchronized (ImageCache.class) {
            if (instance==null){
                instance=new ImageCache();
            }
            return instance;
        }
    }
    public Object getImages(String key){
        if (imageMap==null){
            throw new RuntimeException("你必须先初始化");
        }
        if(instance==null){throw new RuntimeException("你必须先初始化");}
        return imageMap.get(key);
    }
}
