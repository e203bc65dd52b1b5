package com.torromex.vksociallibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.vksociallibrary.model.VkSocialManager;

/**
 * Helpers shared by the library's screens and requests.
 */
public class Common {

    /**
     * Mapper for VK objects: only annotated fields are read and unknown fields are ignored.
     */
    public static ObjectMapper createMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.disable(MapperFeature.AUTO_DETECT_SETTERS);
        objectMapper.disable(MapperFeature.AUTO_DETECT_IS_GETTERS);
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        return objectMapper;
    }

    /**
     * Circle cut from the centre of source. The source is recycled, as Picasso requires of a
     * transformation that returns a new bitmap. A null source gives null.
     */
    public static Bitmap createCircleBitmap(Bitmap source) {
        if (source == null) return null;
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        if (square != source) square.recycle();
        source.recycle();
        return result;
    }

    /**
     * Shows the icon of the game's money type from the base input.
     */
    public static void setImageMoneyInImageView(ImageView imageView) {
        int drawableId;
        switch (VkSocialManager.getInstance().getVkBaseInput().getTypeMoney()) {
            case CRYSTALS:
                drawableId = R.drawable.vk_money_crystals;
                break;
            case STARS:
                drawableId = R.drawable.vk_money_stars;
                break;
            case DRUGS:
                drawableId = R.drawable.vk_money_drugs;
                break;
            case CREDITS:
                drawableId = R.drawable.vk_money_credits;
                break;
            default:
                drawableId = R.drawable.vk_money_gold;
        }
        imageView.setImageResource(drawableId);
    }
}
