/*
 * Maps small integer codes to image resources from the application's Resources and stacks the
 * chosen images into one LayerDrawable. There is one getter per image family. Each getter reads
 * the Resources of the OtcApplication instance and picks a single resource with a switch. Any code
 * without a case falls to a fixed default, so the local is always assigned before it is returned.
 * buildLayerDrawable reads positions 1 to 9 of a list of codes, takes one image from each of eight
 * family getters and adds an optional key image on top. The two random helpers return 1-based
 * values that land inside the case ranges the getters handle.
 */
package com.norvonor.firefox.game.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;

import java.util.List;
import java.util.Random;

public class DrawableFactory {

    /**
     * The nine TYPE constants label only the first nine cases of getAvatarDrawable. Its cases 10
     * to 18, and every other switch in this class, use plain literals, so changing one of these
     * constants moves only an avatar case.
     */
    private static final int TYPE_1 = 1;
    private static final int TYPE_2 = 2;
    private static final int TYPE_3 = 3;
    private static final int TYPE_4 = 4;
    private static final int TYPE_5 = 5;
    private static final int TYPE_6 = 6;
    private static final int TYPE_7 = 7;
    private static final int TYPE_8 = 8;
    private static final int TYPE_9 = 9;

    /**
     * Codes 1 to 18 each pick their own image, a1 to a18. Zero, negative codes and anything above
     * 18 take the default branch and return a1, the same image as code 1. For example, 12 returns
     * a12 and 19 returns a1. This family has twice as many cases as the other families, so
     * randomOneToNine can only reach a1 to a9 here, while randomUpTo(18) reaches all eighteen.
     */
    public static Drawable getAvatarDrawable(int type) {
        Drawable drawable;
        switch (type) {
            case TYPE_1:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.a1);
                break;
            case TYPE_2:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.a2);
                break;
            case TYPE_3:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.a3);
                break;
            case TYPE_4:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.a4);
                break;
            case TYPE_5:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.a5);
                break;
            case TYPE_6:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.a6);
                break;
            case TYPE_7:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.a7);
                break;
            case TYPE_8:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.a8);
                break;
            case TYPE_9:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.a9);
                break;
            case 10:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.a10);
                break;
            case 11:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.a11);
                break;
            case 12:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.a12);
                break;
            case 13:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.a13);
                break;
            case 14:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.a14);
                break;
            case 15:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.a15);
                break;
            case 16:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.a16);
                break;
            case 17:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.a17);
                break;
            case 18:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.a18);
                break;
            // The fallback makes a bad code look the same as code 1 to callers, because no error
            // or null is returned.
            default:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.a1);
                break;
        }
        return drawable;
    }

    /**
     * Codes 1 to 9 pick b1 to b9, and every other code, including the 0 a caller might pass for
     * "none", returns b1. Callers therefore cannot tell a bad code from code 1 by looking at the
     * result.
     */
    public static Drawable getBadgeDrawable(int type) {
        Drawable drawable;
        switch (type) {
            case 1:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.b1);
                break;
            case 2:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.b2);
                break;
            case 3:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.b3);
                break;
            case 4:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.b4);
                break;
            case 5:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.b5);
                break;
            case 6:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.b6);
                break;
            case 7:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.b7);
                break;
            case 8:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.b8);
                break;
            case 9:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.b9);
                break;
            default:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.b1);
                break;
        }
        return drawable;
    }

    /**
     * Follows the same scheme as getBadgeDrawable for the c images: 1 to 9 map straight through
     * and anything else returns c1. For example, 7 gives c7 and 10 gives c1.
     */
    public static Drawable getCardDrawable(int type) {
        Drawable drawable;
        switch (type) {
            case 1:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.c1);
                break;
            case 2:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.c2);
                break;
            case 3:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.c3);
                break;
            case 4:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.c4);
                break;
            case 5:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.c5);
                break;
            case 6:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.c6);
                break;
            case 7:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.c7);
                break;
            case 8:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.c8);
                break;
            case 9:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.c9);
                break;
            default:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.c1);
                break;
        }
        return drawable;
    }

    /**
     * The d images use the same 1-to-9 scheme, with d1 as the fallback. For example, 4 gives d4,
     * while 0 and 10 both give d1.
     */
    public static Drawable getDecorDrawable(int type) {
        Drawable drawable;
        switch (type) {
            case 1:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.d1);
                break;
            case 2:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.d2);
                break;
            case 3:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.d3);
                break;
            case 4:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.d4);
                break;
            case 5:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.d5);
                break;
            case 6:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.d6);
                break;
            case 7:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.d7);
                break;
            case 8:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.d8);
                break;
            case 9:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.d9);
                break;
            default:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.d1);
                break;
        }
        return drawable;
    }

    /**
     * The e images use the same 1-to-9 scheme, with e1 returned for any code outside that range.
     */
    public static Drawable getEmblemDrawable(int type) {
        Drawable drawable;
        switch (type) {
            case 1:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.e1);
                break;
            case 2:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.e2);
                break;
            case 3:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.e3);
                break;
            case 4:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.e4);
                break;
            case 5:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.e5);
                break;
            case 6:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.e6);
                break;
            case 7:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.e7);
                break;
            case 8:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.e8);
                break;
            case 9:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.e9);
                break;
            default:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.e1);
                break;
        }
        return drawable;
    }

    /**
     * The f images use the same 1-to-9 scheme, with f1 returned for any code outside that range.
     * buildLayerDrawable places this image at layer index 5.
     */
    public static Drawable getFrameDrawable(int type) {
        Drawable drawable;
        switch (type) {
            case 1:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.f1);
                break;
            case 2:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.f2);
                break;
            case 3:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.f3);
                break;
            case 4:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.f4);
                break;
            case 5:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.f5);
                break;
            case 6:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.f6);
                break;
            case 7:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.f7);
                break;
            case 8:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.f8);
                break;
            case 9:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.f9);
                break;
            default:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.f1);
                break;
        }
        return drawable;
    }

    /**
     * The g images use the same 1-to-9 scheme, with g1 returned for any code outside that range.
     * buildLayerDrawable places this image at layer index 6.
     */
    public static Drawable getGiftDrawable(int type) {
        Drawable drawable;
        switch (type) {
            case 1:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.g1);
                break;
            case 2:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.g2);
                break;
            case 3:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.g3);
                break;
            case 4:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.g4);
                break;
            case 5:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.g5);
                break;
            case 6:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.g6);
                break;
            case 7:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.g7);
                break;
            case 8:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.g8);
                break;
            case 9:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.g9);
                break;
            default:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.g1);
                break;
        }
        return drawable;
    }

    /**
     * The h images use the same 1-to-9 scheme, with h1 as the fallback. h1 is also what
     * getShapeBackground returns for its own out-of-range codes. buildLayerDrawable places this
     * image at layer index 7, the top of the eight fixed layers.
     */
    public static Drawable getHeadDrawable(int type) {
        Drawable drawable;
        switch (type) {
            case 1:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.h1);
                break;
            case 2:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.h2);
                break;
            case 3:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.h3);
                break;
            case 4:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.h4);
                break;
            case 5:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.h5);
                break;
            case 6:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.h6);
                break;
            case 7:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.h7);
                break;
            case 8:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.h8);
                break;
            case 9:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.h9);
                break;
            default:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.h1);
                break;
        }
        return drawable;
    }

    /**
     * The mapping runs in reverse: code 1 returns k5, 2 returns k4, and so on down to 5, which
     * returns k1. The default branch also returns k1, so 5, 6 and -1 all give the same image.
     * buildLayerDrawable calls this only for a non-zero code, so 0 never reaches it from there.
     */
    public static Drawable getKeyDrawable(int type) {
        Drawable drawable;
        switch (type) {
            case 1:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.k5);
                break;
            case 2:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.k4);
                break;
            case 3:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.k3);
                break;
            case 4:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.k2);
                break;
            case 5:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.k1);
                break;
            default:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.k1);
                break;
        }
        return drawable;
    }

    /**
     * Codes 1 to 9 pick drawables from R.drawable rather than from mipmaps. Any other code returns
     * the mipmap h1, the same resource getHeadDrawable gives for code 1, so callers receive a
     * Drawable for every input.
     */
    public static Drawable getShapeBackground(int type) {
        Drawable drawable;
        switch (type) {
            case 1:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.drawable.shape_21_f7dce1_bg);
                break;
            case 2:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.drawable.shape_22_f7dcf4_bg);
                break;
            case 3:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.drawable.shape_23_e7dbee_bg);
                break;
            case 4:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.drawable.shape_24_e2e6ff_bg);
                break;
            case 5:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.drawable.shape_25_dff9ff_bg);
                break;
            case 6:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.drawable.shape_26_ebfff4_bg);
                break;
            case 7:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.drawable.shape_27_edffdf_bg);
                break;
            case 8:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.drawable.shape_28_fff8dc_bg);
                break;
            case 9:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.drawable.shape_29_ffebdc_bg);
                break;
            default:
                drawable = OtcApplication.getInstance().getResources().getDrawable(R.mipmap.h1);
                break;
        }
        return drawable;
    }

    /**
     * 创建多层图片
     */
    public static LayerDrawable buildLayerDrawable(List<Integer> drawableNums) {
        // The list must hold at least ten codes. Position 0 is never read. Positions 1 to 8 pick
        // the avatar, badge, card, decor, emblem, frame, gift and head images, and position 9
        // picks the key, or 0 for no key. A shorter list makes get throw
        // IndexOutOfBoundsException, and a null element throws NullPointerException when it is
        // unboxed. LayerDrawable draws its layers in array order, so the avatar is drawn first at
        // the bottom.
        Drawable[] layers;
        // A non-zero key code adds a ninth slot, filled at the last index, so the eight fixed
        // layers keep indices 0 to 7 in both cases. For example, codes [x,3,1,1,1,1,1,1,1,2] give
        // nine layers with k4 drawn on top. The same list ending in 0 gives eight layers, with the
        // head image on top.
        if (drawableNums.get(9) != 0) {
            layers = new Drawable[9];
            layers[layers.length - 1] = DrawableFactory.getKeyDrawable(drawableNums.get(9));
        } else {
            layers = new Drawable[8];
        }
        // Each fixed layer reads the list position one above its array index, because list
        // position 0 is skipped.
        layers[0] = DrawableFactory.getAvatarDrawable(drawableNums.get(1));
        layers[1] = DrawableFactory.getBadgeDrawable(drawableNums.get(2));
        layers[2] = DrawableFactory.getCardDrawable(drawableNums.get(3));
        layers[3] = DrawableFactory.getDecorDrawable(drawableNums.get(4));
        layers[4] = DrawableFactory.getEmblemDrawable(drawableNums.get(5));
        layers[5] = DrawableFactory.getFrameDrawable(drawableNums.get(6));
        layers[6] = DrawableFactory.getGiftDrawable(drawableNums.get(7));
        layers[7] = DrawableFactory.getHeadDrawable(drawableNums.get(8));
        return new LayerDrawable(layers);
    }

    /**
     * 随机到 1 到 9
     */
    public static int randomOneToNine() {
        // nextInt(9) returns 0 to 8, the modulo by 9 keeps that value, and adding 1 shifts the
        // range to 1 to 9. For example, a draw of 0 becomes 1 and a draw of 8 becomes 9. A new
        // Random is created on every call.
        Random rm = new Random();
        return rm.nextInt(9) % 9 + 1;
    }

    /**
     * 随机到 n
     */
    public static int randomUpTo(int n) {
        // n must be at least 1, because nextInt throws IllegalArgumentException for a zero or
        // negative bound. The result is then 1 to n. The divisor n - 1 + 1 equals n, so the modulo
        // leaves the drawn value unchanged. For example, n = 18 gives 1 to 18, and n = 1 always
        // gives 1.
        Random rm = new Random();
        return rm.nextInt(n) % (n - 1 + 1) + 1;
    }
}
