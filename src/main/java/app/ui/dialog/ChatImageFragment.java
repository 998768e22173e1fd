/*
 * Shows one chat picture in a zoomable SubsamplingScaleImageView page hosted by a
 * PhotoPreviewFragment, and offers a long-press bottom sheet for text extraction or QR decoding.
 * onCreateView picks the source. A local image goes through Glide into a cached file. A received
 * message shows its saved full picture, or else its compressed picture, read from disk or fetched
 * by Glide. It also wires a tap-to-download overlay to ImageClickListener. The public static
 * accessors let ImageClickListener, ImageDownloadTask, ImageDownloadCallback and
 * ShowCachedImageTask reach the shared chatMessage and context. chatMessage, or imageInfo for
 * local images, must be set before the view is created, because onCreateView reads it directly.
 */
package app.ui.dialog;

import com.davemorrissey.labs.subscaleview.ImageSource;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.StringUtils;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zentaria.dallas_core.bean.ImageInfo;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_mo.R;

import app.common2.BitmapUtils;
import app.common2.ImageFiles;
import app.crypto.AesCipher;
import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;
import app.qrcode.util.QrDecoder;
import app.toast.ToastUtils;
import app.util.file.FileUtils2;
import app.chat.ui.MultiQrCodeConfirmFragment;
import app.chat.ui.ContactDetailFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.zxing.Result;

import java.io.File;

/**
 * Collaborators live in public fields that the constructor, the setters and the static helpers
 * write directly; nothing is read from fragment arguments.
 */
@SuppressLint("ValidFragment")
public class ChatImageFragment extends Fragment {

    public Context context;
    /**
     * Set to the Glide cache file once a local image finishes loading, or through setImageFile.
     */
    public File imageFile;
    public Activity activity;
    public ChatMessage chatMessage;
    /**
     * Host that handles navigation for this page: a tap pops it, QR results start fragments on its
     * delegate, and URLs open through its startActivity.
     */
    public PhotoPreviewFragment previewFragment;
    /**
     * Selects the branch in onCreateView: true reads imageInfo's file path, false reads the
     * picture fields of chatMessage.
     */
    public boolean localImage;


    /**
     * Only stores references; imageInfo and chatMessage are assigned after construction and must
     * be in place before onCreateView runs.
     */
    @SuppressLint("ValidFragment")
    public ChatImageFragment(Activity activity, Context context, PhotoPreviewFragment previewFragment, boolean localImage) {
        this.activity = activity;
        this.context = context;
        this.previewFragment = previewFragment;
        this.localImage = localImage;
    }

    /**
     * Read only when localImage is true, for its file path.
     */
    public ImageInfo imageInfo;

    public static PhotoPreviewFragment getChatHost(ChatImageFragment fragment) {
        return fragment.previewFragment;
    }

    public static void openBottomSheet(ChatImageFragment fragment, RelativeLayout rlParent) {
        fragment.showBottomSheet(rlParent);
    }

    /**
     * Returns its argument so a caller can assign and use the file in one expression.
     */
    public static File setImageFile(ChatImageFragment fragment, File imageFile) {
        fragment.imageFile = imageFile;
        return imageFile;
    }

    /**
     * Same effect as setChatMessage; either can be used to supply the message.
     */
    public void setMessage(ChatMessage message) {
        this.chatMessage = message;
    }

    /**
     * Used by the download helpers, which hold only the fragment, to read and update the message
     * whose picBase they fill in.
     */
    public static ChatMessage getChatMessage(ChatImageFragment fragment) {
        return fragment.chatMessage;
    }

    public static Context getContext(ChatImageFragment fragment) {
        return fragment.context;
    }

    public void setChatMessage(ChatMessage chatMessage){
        this.chatMessage = chatMessage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_pager_page, container, false);
        final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) view.findViewById(R.id.imageView);
        final ProgressBar progress_load_pic = (ProgressBar) view.findViewById(R.id.progress_load_pic);
        final RelativeLayout rlLoadPic = (RelativeLayout) view.findViewById(R.id.rl_load_pic);

        final RelativeLayout rlParent = (RelativeLayout) view.findViewById(R.id.rl_parent);

        // A single tap closes the preview by popping the host fragment.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getChatHost(ChatImageFragment.this).pop();
            }
        });

        // Returning true consumes the long press so the single-tap pop does not also fire.
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showBottomSheet(rlParent);

                return true;
            }
        });

        // 本地
        if (localImage) {
            String uri = "file://" + imageInfo.getFilePath();
            com.bumptech.glide.Glide.with(this)
                    .load(uri)
                    .downloadOnly(new com.bumptech.glide.request.target.SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(@NonNull File resource, com.bumptech.glide.request.transition.Transition<? super File> transition) {
                            imageFile = resource;
                            // The view state uses scale 0 and centre (0,0), with the rotation read
                            // from the file by BitmapUtils.readExifRotation as the orientation.
                            imageView.setImage(ImageSource.uri(Uri.fromFile(resource)), new ImageViewState(0, new PointF(0, 0), BitmapUtils.readExifRotation(resource.getAbsolutePath())));
                        }
                    });
        } else {
            //非本地
            if(chatMessage.getPicBase() != null && !"".equals(chatMessage.getPicBase())){

                // A non-empty picBase means the full picture was already saved, so the download
                // overlay is hidden.
                rlLoadPic.setVisibility(View.GONE);

                String dir = FileUtils2.picDir;
                FileUtils2.createDir(dir);
                // ImageFiles.saveBase64Image is called with the picture directory and the message
                // uuid; its return value is only logged.
                String base64 = ImageFiles.saveBase64Image(dir, chatMessage.getUuid(), chatMessage.getPicBase());
                Log.d("wrwerwe", "PicBase:" + chatMessage.getPicBase());
                Log.d("wrwerwe", "Base64:" + base64);
                // Decodes getSavePath() plus picBase, the file name the download helpers store. If
                // the decode returns null, the view is left empty.
                final Bitmap bitmap = BitmapFactory.decodeFile(FileUtils2.getSavePath() + chatMessage.getPicBase());
                if (bitmap != null) {
                    imageView.setImage(
                            ImageSource.bitmap(bitmap),
                            new ImageViewState(0, new PointF(0, 0), BitmapUtils.readExifRotation(FileUtils2.getSavePath() + chatMessage.getPicBase()))
                    );
                }
            } else {
                // The overlay is offered only when the message has content, which
                // ImageDownloadTask later uses as the download URL.
                if (chatMessage.getContent() != null && !"".equals(chatMessage.getContent())) {
                    rlLoadPic.setVisibility(View.VISIBLE);
                } else {
                    rlLoadPic.setVisibility(View.GONE);
                }

                Log.d("rwerwer", "messageContent:" + chatMessage.getContent());

                // picCompress is tested, but the disk read uses picCompressBase. When no decodable
                // file is found there, Glide fetches picCompress instead.
                if(!StringUtils.isEmpty(chatMessage.getPicCompress())) {
                    final Bitmap bitmap = BitmapFactory.decodeFile(FileUtils2.getSavePath() + chatMessage.getPicCompressBase());
                    if (bitmap != null) {
                        imageView.setImage(
                                ImageSource.bitmap(bitmap),
                                new ImageViewState(0, new PointF(0, 0), BitmapUtils.readExifRotation(FileUtils2.getSavePath() + chatMessage.getPicCompressBase()))
                        );
                    } else {
                        com.bumptech.glide.Glide.with(context)
                                .downloadOnly()
                                .load(chatMessage.getPicCompress())
                                .into(new com.bumptech.glide.request.target.SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(@NonNull File resource, com.bumptech.glide.request.transition.Transition<? super File> transition) {

                                        imageView.setImage(
                                                ImageSource.bitmap(BitmapFactory.decodeFile(resource.toString())),
                                                new ImageViewState(0, new PointF(0, 0), BitmapUtils.readExifRotation(FileUtils2.getSavePath() + chatMessage.getPicBase()))
                                        );

                                        // The stored database row is looked up by the message
                                        // content before both copies are updated.
                                        ChatMessage storedMessage = ChatQueries.findMessageByContent(chatMessage);

                                        // The in-memory message and the stored row each get the
                                        // name returned by FileUtils2.saveFile. Later decodes from
                                        // getSavePath() then find the file, and updateMessage
                                        // persists the name.
                                        chatMessage.setPicCompressBase(
                                                FileUtils2.saveFile(
                                                resource, chatMessage.getFriendUsername(), chatMessage.getDatetime()));

                                        storedMessage.setPicCompressBase(
                                                FileUtils2.saveFile(
                                                resource, chatMessage.getFriendUsername(), chatMessage.getDatetime()));

                                        ChatServices.getInstance().getChatDatabase().updateMessage(storedMessage);
                                    }
                                });
                    }
                }

                // A tap on the overlay starts the full-size download on a background thread.
                rlLoadPic.setOnClickListener(new ImageClickListener(this, rlLoadPic, progress_load_pic, imageView));
            }
        }

        return view;
    }

    /**
     * Builds a new BottomSheetDialog on each call with three actions: extract text, scan QR, and
     * cancel. Each action dismisses the sheet.
     */
    public final void showBottomSheet( final RelativeLayout rlParent) {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);
        dialog.setContentView(view);
        View txExtraction = view.findViewById(R.id.tx_extraction);
        View btnScanQR = view.findViewById(R.id.btn_scan_qr);
        View btnCancel = view.findViewById(R.id.btn_cancel);
        txExtraction.setOnClickListener(v -> showWordSelectPopup(rlParent, dialog, v));
        btnScanQR.setOnClickListener(v -> dismissAndDecodeQr(dialog, v));
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * The popup pulls the current message through a provider callback. INPUT_METHOD_NEEDED with
     * ADJUST_RESIZE lets the keyboard open and resize the window. The popup is anchored at the
     * bottom of rlParent before the sheet is closed.
     */
    private void showWordSelectPopup(RelativeLayout rlParent, BottomSheetDialog dialog, View v) {
        WordSelectPopup wordSelectPopup = new WordSelectPopup(activity, previewFragment);
        wordSelectPopup.showWithProvider(new WordSelectPopup.ChatMessageProvider() {
            @Override
            public ChatMessage getChatMessage() {
                return chatMessage;
            }
        });
        wordSelectPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        wordSelectPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        wordSelectPopup.showAtLocation(rlParent, Gravity.BOTTOM, 0, 0);
        dialog.dismiss();
    }
    private void dismissAndDecodeQr(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
        decodeQrImage();
    }

    /**
     * Prefers the full picture and falls back to the compressed one. If neither name is set, a
     * null bitmap is still passed to decodeAsync. A null result is ignored without any message.
     */
    public final void decodeQrImage() {
        Bitmap bitmap = null;
        if (chatMessage.getPicBase() != null && !"".equals(chatMessage.getPicBase())) {
            bitmap = BitmapFactory.decodeFile(FileUtils2.getSavePath() + chatMessage.getPicBase());
        } else if(!StringUtils.isEmpty(chatMessage.getPicCompressBase())) {
            bitmap = BitmapFactory.decodeFile(FileUtils2.getSavePath() + chatMessage.getPicCompressBase());
        }
        QrDecoder.decodeAsync(bitmap, new QrDecoder.DecodeCallback() {
            @Override
            public void onDecoded(Result result) {
                if (result != null) {
                    String qrValue = QrDecoder.fixChineseEncoding(result.toString());
                    handleQrResult(qrValue);
                }
            }
        });
    }

    /**
     * Routes a decoded QR value. Empty values, or values of four characters or fewer, are shown
     * raw in a toast. Values starting with "xxt:" open a contact page. URLs open in a browser.
     * Anything else is tried as a three-part group code. Example: "xxt:ABC" has length 7, so it
     * passes the length test, and "ABC" is decrypted.
     */
    public void handleQrResult(String qrValue) {
        if (!TextUtils.isEmpty(qrValue) && qrValue.length() > 4) {
            Boolean isXxtQrCode = Boolean.valueOf(qrValue.substring(0, 4).equals("xxt:"));
            if (isXxtQrCode) {
                // replace removes every occurrence of the prefix text, not only the leading one,
                // before trimming and decrypting.
                qrValue = qrValue.replace("xxt:", "");
                String contentStr = AesCipher.decryptResponse(qrValue.toString().trim());
                // The decrypted text must contain '|' and split into at least two fields. For
                // example, "E123|N" gives empNo E123 and name N. Java's split drops trailing empty
                // fields, so "E123|" yields one field and is rejected.
                if (!contentStr.contains("|")) {
                    ToastUtils.showShort(getActivity(), "扫描到无效的二维码");
                    return;
                }
                if (contentStr.split("\\|").length < 2) {
                    ToastUtils.showShort(getActivity(), "扫描到无效的二维码");
                    return;
                }
                String empNo = contentStr.split("\\|")[0];
                String name = contentStr.split("\\|")[1];
                ContactDetailFragment fragment = new ContactDetailFragment();
                final Bundle bundle = new Bundle();
                // An empty empNo silently does nothing.
                if (!TextUtils.isEmpty(empNo)) {
                    bundle.putString("empNo", empNo);
                    bundle.putString("name", name);
                    fragment.setArguments(bundle);
                    previewFragment.getSupportDelegate().start(fragment);
                }
            } else {
                if (isUrl(qrValue)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri url = Uri.parse(qrValue);
                    intent.setData(url);
                    previewFragment.startActivity(intent);
                } else {
                    // Decrypted with the default key and split on commas. Exactly three parts are
                    // expected, in this order: room id, empNo, and a millisecond timestamp. A
                    // non-numeric third part makes Long.valueOf throw.
                    String[] en = AesCipher.decryptWithDefaultKey(qrValue).split(",");
                    if (en.length == 3) {
                        // the code expires after 15 days
                        if (Long.valueOf(System.currentTimeMillis()) - Long.valueOf(en[2]) > 1296000000) {
                            // Example: a timestamp sixteen days old differs from now by
                            // 1,382,400,000 ms. That exceeds 1,296,000,000 ms, so only the expiry
                            // toast is posted to the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, context.getResources().getString(R.string.qr_code_time),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // Within the limit, the confirmation fragment starts with the room id
                            // and empNo from the first two parts.
                            MultiQrCodeConfirmFragment chatInfoFragment = new MultiQrCodeConfirmFragment();
                            final Bundle bundle = new Bundle();
                            bundle.putString("roomId", en[0]);
                            bundle.putString("empNo", en[1]);
                            chatInfoFragment.setArguments(bundle);
                            previewFragment.getSupportDelegate().start(chatInfoFragment);
                        }
                    } else {
                        Toast.makeText(context, qrValue, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            Toast.makeText(context, qrValue, Toast.LENGTH_SHORT).show();
        }
    }

    public final boolean isUrl(String qrValue) {
        return qrValue.contains("https://") || qrValue.contains("http://") || qrValue.contains("www.");
    }

}
