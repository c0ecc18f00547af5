/*
 * Draws a rectangular part of an image as-is, mirrored, turned or transposed by clipping to one
 * pixel, row or column at a time. It also draws a string in fixed-width character cells over up to
 * four lines, and builds an array of distinct random values. The methods share no state except the
 * static Random used by randomPermutation.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GfxUtil {
    public static Random random = new Random();

    /**
     * Copies the width-by-height region at (ox, oy) in img to screen (x, y); flags 1 to 8 pick the
     * orientation and any other value draws nothing. Each case shifts the whole image so the
     * wanted source pixel falls inside a small clip, so the cost grows with the number of clips.
     * Cases 3, 5, 6 and 8 fill an area height wide and width tall.
     */
    public static void drawTiled(Graphics g, int x, int y, Image img, int ox, int oy, int width, int height, int flags) {
        if (img == null) {
            return;
        }

        // Only the clip size is saved; at the end the clip is set at the origin with that size,
        // not at its earlier position.
        int cx = g.getClipWidth();
        int cy = g.getClipHeight();

        switch (flags) {
            case 1: {
                g.setClip(x, y, width, height);
                g.drawImage(img, x - ox, y - oy, 0);
                break;
            }
            case 2: {
                // Horizontal mirror: screen column i shows source column ox + width - 1 - i, so
                // with width 4 source column ox + 3 lands at x.
                for (int i = 0; i < width; i++) {
                    g.setClip(x + i, y, 1, height);
                    g.drawImage(img, x + i * 2 - ox - width + 1, y - oy, 0);
                }
                break;
            }
            case 3: {
                // Screen pixel (i, k) shows source pixel (ox + k, oy + height - 1 - i).
                for (int i = 0; i < height; i++) {
                    for (int k = 0; k < width; k++) {
                        g.setClip(x + i, y + k, 1, 1);
                        g.drawImage(img, x + i - k - ox, y + i + k - height + 1 - oy, 0);
                    }
                }
                break;
            }
            case 4: {
                // Screen (i, k) shows source (ox + width - 1 - i, oy + height - 1 - k), a half
                // turn.
                for (int i = 0; i < width; i++) {
                    for (int k = 0; k < height; k++) {
                        g.setClip(x + i, y + k, 1, 1);
                        g.drawImage(img, x + i * 2 - ox - width + 1, y + k * 2 - oy - height + 1, 0);
                    }
                }
                break;
            }
            case 5: {
                // Screen (i, k) shows source (ox + width - 1 - k, oy + i).
                for (int i = 0; i < height; i++) {
                    for (int k = 0; k < width; k++) {
                        g.setClip(x + i, y + k, 1, 1);
                        g.drawImage(img, x + i - ox - width + k + 1, y + k - i - oy, 0);
                    }
                }
                break;
            }
            case 6: {
                // Screen (i, k) shows source (ox + width - 1 - k, oy + height - 1 - i).
                for (int i = 0; i < height; i++) {
                    for (int k = 0; k < width; k++) {
                        g.setClip(x + i, y + k, 1, 1);
                        g.drawImage(img, x + i - ox - width + k + 1, y + i + k - height + 1 - oy, 0);
                    }
                }
                break;
            }
            case 7: {
                // Vertical mirror: screen row i shows source row oy + height - 1 - i.
                for (int i = 0; i < height; i++) {
                    g.setClip(x, y + i, width, 1);
                    g.drawImage(img, x - ox, y + i * 2 - oy - height + 1, 0);
                }
                break;
            }
            case 8: {
                // Transpose: screen (i, k) shows source (ox + k, oy + i).
                for (int i = 0; i < height; i++) {
                    for (int k = 0; k < width; k++) {
                        g.setClip(x + i, y + k, 1, 1);
                        g.drawImage(img, x + i - k - ox, y + k - i - oy, 0);
                    }
                }
                break;
            }
        }

        g.setClip(0, 0, cx, cy);
    }

    /**
     * Draws the first anchor characters of s in cells one CJK glyph wide. With width 120 and
     * 12-pixel cells there are 10 per line, so anchor 25 gives lines of 10, 10 and 5. An exact
     * multiple such as 20 takes the next branch, whose last loop draws nothing, and four full
     * lines or more draw nothing. anchor must not exceed s.length().
     */
    public static void drawWrappedText(Graphics g, String s, int x, int y, int anchor, int width) {
        g.setFont(TextUtil.font);
        char[] chars = s.toCharArray();
        int fontHeight = TextUtil.font.getHeight();
        int charWidth = TextUtil.font.stringWidth("阿");
        int charsPerline = width / charWidth;
        TextUtil.getTextHeight(s, TextUtil.font, width);
        if (anchor <= charsPerline) {
            // 1 line
            for (int i = 0; i < anchor; i++) {
                g.drawChar(chars[i], x + charWidth * i, y, 0);
            }
        } else if (anchor < charsPerline * 2) {
            // 2 lines
            for (int i = 0; i < charsPerline; i++) {
                g.drawChar(chars[i], x + charWidth * i, y, 0);
            }
            for (int i = charsPerline; i < anchor; i++) {
                g.drawChar(chars[i], x + charWidth * (i % charsPerline), y + fontHeight, 0);
            }
        } else if (anchor < charsPerline * 3) {
            // 3 lines
            for (int i = 0; i < charsPerline; i++) {
                g.drawChar(chars[i], x + charWidth * i, y, 0);
            }
            for (int i = charsPerline; i < charsPerline * 2; i++) {
                g.drawChar(chars[i], x + charWidth * (i % charsPerline), y + fontHeight, 0);
            }
            for (int i = charsPerline * 2; i < anchor; i++) {
                g.drawChar(chars[i], x + charWidth * (i % charsPerline), y + fontHeight * 2, 0);
            }
        } else if (anchor < charsPerline * 4) {
            // 4 lines
            for (int i = 0; i < charsPerline; i++) {
                g.drawChar(chars[i], x + charWidth * i, y, 0);
            }
            for (int i = charsPerline; i < charsPerline * 2; i++) {
                g.drawChar(chars[i], x + charWidth * (i % charsPerline), y + fontHeight, 0);
            }
            for (int i = charsPerline * 2; i < charsPerline * 3; i++) {
                g.drawChar(chars[i], x + charWidth * (i % charsPerline), y + fontHeight * 2, 0);
            }
            for (int i = charsPerline * 3; i < anchor; i++) {
                g.drawChar(chars[i], x + charWidth * (i % charsPerline), y + fontHeight * 3, 0);
            }
        }
    }

    /**
     * Negates through two's complement, ~a + 1.
     */
    private static int abs(int a) {
        if (a >= 0) {
            return a;
        } else {
            return ~a + 1;
        }
    }

    /**
     * Fills slots from the last down with a random value taken modulo length; if a later slot
     * already holds it, i is raised so the outer decrement draws that slot again. Length 0 gives
     * an empty array.
     */
    public static int[] randomPermutation(int length) {
        int[] array = new int[length];
        for (int i = length - 1; i > -1; i--) {
            array[i] = abs(random.nextInt()) % length;
            for (int k = i; k < length; k++) {
                if ((array[i] == array[k]) && (i != k)) {
                    i++;
                }
            }
        }
        return array;
    }
}
