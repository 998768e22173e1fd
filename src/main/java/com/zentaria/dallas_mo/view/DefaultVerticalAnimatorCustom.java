/*
 * Supplies a Fragmentation-library animator whose four transitions point at this module's custom
 * vertical animation resources. Parceling passes straight through to FragmentAnimator, so the
 * resource ids set in the no-arg constructor are written out and rebuilt through CREATOR.
 */
package com.zentaria.dallas_mo.view;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentaria.dallas_mo.R;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class DefaultVerticalAnimatorCustom extends FragmentAnimator implements Parcelable {

    /**
     * 构造函数
     */
    public DefaultVerticalAnimatorCustom() {
        // These four fields are inherited from FragmentAnimator: pushing a fragment uses enter and
        // exit, and popping back uses popEnter and popExit.
        enter = R.anim.v_fragment_enter_custom;
        exit = R.anim.v_fragment_exit_custom;
        popEnter = R.anim.v_fragment_pop_enter_custom;
        popExit = R.anim.v_fragment_pop_exit_custom;
    }

    protected DefaultVerticalAnimatorCustom(Parcel in) {
        // Restores the four resource ids through the superclass only, which matches what
        // writeToParcel writes.
        super(in);
    }

    /**
     * 指定参数序列化实现
     *
     * @param dest
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the superclass fields are written, so any field added to this class must be written
        // here and read back in the same order in the parcel constructor.
        super.writeToParcel(dest, flags);
    }

    /**
     * 实现 Parcelable.Creator接口调用
     */
    public static final Creator<DefaultVerticalAnimatorCustom> CREATOR = new Creator<DefaultVerticalAnimatorCustom>() {
        @Override
        public DefaultVerticalAnimatorCustom createFromParcel(Parcel in) {
            return new DefaultVerticalAnimatorCustom(in);
        }

        @Override
        public DefaultVerticalAnimatorCustom[] newArray(int size) {
            return new DefaultVerticalAnimatorCustom[size];
        }
    };

    /**
     * 参数序列化实现
     *
     * @return
     */
    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }
}
