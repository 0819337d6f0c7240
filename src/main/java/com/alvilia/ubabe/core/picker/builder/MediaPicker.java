package com.alvilia.ubabe.core.picker.builder;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alvilia.ubabe.core.media.callback.ImageLoader;
import com.alvilia.ubabe.core.mediapicker.data.config.MediaFilter;

/**
 * 便捷式调用的媒体选择器启动类
 *     会保存最近一次创建的构造器
 * */

public class MediaPicker {

    private PickerBuilder builder;

    /**
     * A single static holder; each with(...) call replaces the stored builder, so only the most
     * recent one is reachable.
     */
    private static final MediaPicker INSTANCE=new MediaPicker();

    private MediaPicker(){}

    /**
     * 使用安卓上下文实例来指定启动的上下文
     *     @param activity 安卓的上下文实例
     *     @return 链式处理接口
     * */
    public static PickerBuilder with(@NonNull Activity activity){
        return with(activity,new DefaultPickerLauncher(activity),null);
    }

    /**
     * 获取图像加载器
     * */
    public static ImageLoader getImageLoader(){
        // Throws NullPointerException if with(...) has never been called; after release() it
        // throws because the launcher is gone.
        return INSTANCE.builder.getImageLoader();
    }

    /**
     * 获取实例
     * */
    public static MediaPicker getInstance(){
        return INSTANCE;
    }

    /**
     * 获取已配置的过滤对象
     *     @return 过滤器
     * */
    public static MediaFilter getFilter(){
        // Reads through the most recent builder's launcher; it builds a default config if none was
        // set.
        return INSTANCE.builder.getLauncher().getConfig().getFilter();
    }

    /**
     * 使用安卓上下文实例来指定启动的上下文
     *     @param activity 安卓的上下文实例
     *     @param listener 构造监听
     *     @param launcher 启动器
     *     @return 链式处理接口
     * */
    public static PickerBuilder with(@NonNull Activity activity, PickerLauncher launcher,
                                     PickerListener listener){
        // Overwrites the previous builder without calling release() on it.
        INSTANCE.builder=new PickerBuilderImpl(activity,launcher,listener);
        return INSTANCE.builder;
    }

    /**
     * 使用安卓上下文实例来指定启动的上下文
     *     @param fragment 安卓的上下文实例
     *     @return 链式处理接口
     * */
    public static PickerBuilder with(@NonNull Fragment fragment){
        return with(fragment, new DefaultPickerLauncher(fragment),null);
    }


    /**
     * 使用安卓上下文实例来指定启动的上下文
     *     @param fragment 安卓的上下文实例
     *     @param listener 构造监听
     *     @param launcher 代理式启动器
     *     @return 链式处理接口
     * */
    public static PickerBuilder with(@NonNull Fragment fragment, PickerLauncher launcher,
                                     PickerListener listener){
        INSTANCE.builder=new PickerBuilderImpl(fragment,launcher,listener);
        return INSTANCE.builder;
    }

    /**
     * 获取当前的构建接口
     *     @return 获取媒体选择器构造器
     * */
    public PickerBuilder getBuilder(){
        return builder;
    }
}
