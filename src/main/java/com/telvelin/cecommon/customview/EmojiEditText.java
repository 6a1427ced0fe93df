package com.telvelin.cecommon.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.telvelin.cecommon.data.Emoji;
import com.telvelin.cecommon.utils.EmojiHandler;

/**
 * An EditText that shows inserted emojis as images while its text keeps their "[name]" tokens,
 * which the receiver turns back into images.
 */
public class EmojiEditText extends EditText {
    private static final String TAG = EmojiEditText.class.getSimpleName();

    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the selection with emoji.Name. Null (a padding cell) is ignored; an image not
     * loaded yet leaves the token as plain text.
     */
    public void insertIcon(Context ctx, Emoji emoji) {
        if (emoji == null) {
            return;
        }
        SpannableString token = new SpannableString(emoji.Name);
        Bitmap bitmap = EmojiHandler.getInstance().getEmojiMapAndList().emojiHashMap.get(emoji.Name);
        if (bitmap != null) {
            // the same bounds as the chat rows
            Drawable drawable = new BitmapDrawable(ctx.getResources(), bitmap);
            drawable.setBounds(5, 5, 70, 70);
            token.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, token.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        getText().replace(Math.min(start, end), Math.max(start, end), token);
    }
}
