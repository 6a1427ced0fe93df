/*
 * Keeps one shared emoji list and a name-to-bitmap map filled by Universal Image Loader.
 * setEmojiMapAndList swaps in the list at once and starts one asynchronous load per emoji. Each
 * finished load adds its bitmap, so the map fills gradually and EmojiMapIsEmpty stays true until
 * the first image arrives.
 */
package com.telvelin.cecommon.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telvelin.cecommon.CEOptionsConfig;
import com.telvelin.cecommon.data.Emoji;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EmojiHandler {
    public class EmojiMapAndList {
        public List<Emoji> emojiList = new ArrayList<>();

        /**
         * Concurrent map, written from loader callbacks as each image finishes.
         */
        public Map<String, Bitmap> emojiHashMap = new ConcurrentHashMap<>();
    }

    // 单例模式，暂未加同步锁
    private static EmojiHandler emojiHandler;
    private EmojiHandler() {

    }
    public static EmojiHandler getInstance() {
        if (emojiHandler == null) {
            emojiHandler = new EmojiHandler();
        }
        return emojiHandler;
    }

    private EmojiMapAndList emojiMapAndList = new EmojiMapAndList();

    public void setEmojiMapAndList(List<Emoji> emojiList) {
        emojiMapAndList.emojiList = emojiList;

        // The map is not cleared first, so names from an earlier list keep their bitmaps; a failed
        // load adds no entry, and duplicate names keep whichever load finished last.
        for (final Emoji emoji : emojiList) {
            ImageLoader.getInstance().loadImage(emoji.Url, CEOptionsConfig.c_DisplayImageOption, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    emojiMapAndList.emojiHashMap.put(emoji.Name, loadedImage);
                }
            });
        }
    }

    public boolean EmojiMapIsEmpty() {
        return emojiMapAndList.emojiHashMap.size() == 0;
    }

    public EmojiMapAndList getEmojiMapAndList() {
        return emojiMapAndList;
    }
}
