/*
 * Draws wrapped text in a shared small system font. splitLines breaks a string into lines no wider
 * than a pixel width, honouring newlines and preferring to break just after a space, comma,
 * question mark or exclamation mark. drawParagraph and drawShadowParagraph keep that split in the
 * static lines and redo it only when asked. getTextHeight splits into its own vector and leaves
 * that cache alone.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextUtil {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Cache shared by both draw methods; it is null until a draw call passes pNeedReformat true,
     * so the first call must do so.
     */
    public static Vector lines;

    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }

    public static void drawShadowParagraph(Graphics pGraphics, String pLine,
                                           int pX, int pY, int pWidth, int pAnchor,
                                           int pFontColor, int pShadowColor,
                                           Font pFont, boolean pNeedReformat) {
        pGraphics.setFont(pFont);
        if (pNeedReformat) {
            lines = null;
            // With pNeedReformat false the last split is reused even when pLine or pWidth differ.
            lines = splitLines(pLine, pGraphics.getFont(), pWidth, " ,?!");
        }
        // The shadow pass goes first, one pixel right and down, so the main pass covers it.
        pGraphics.setColor(pShadowColor);
        for (int i = 0; i < lines.size(); i++)
            pGraphics.drawString((String) lines.elementAt(i), pX + 1, pY + 1 + pGraphics.getFont().getHeight() * i, pAnchor);
        pGraphics.setColor(pFontColor);
        for (int i = 0; i < lines.size(); i++)
            pGraphics.drawString((String) lines.elementAt(i), pX, pY + pGraphics.getFont().getHeight() * i, pAnchor);
    }

    public static void drawParagraph(Graphics pGraphics, String pLine,
                                     int pX, int pY, int pWidth, int pAnchor, int pFontColor,
                                     Font pFont, boolean pNeedReformat) {
        pGraphics.setFont(pFont);
        if (pNeedReformat) {
            lines = null;
            lines = splitLines(pLine, pGraphics.getFont(), pWidth, " ,?!");
        }
        pGraphics.setColor(pFontColor);
        for (int i = 0; i < lines.size(); i++)
            pGraphics.drawString((String) lines.elementAt(i), pX, pY + pGraphics.getFont().getHeight() * i, pAnchor);
    }

    public static int getTextHeight(String pLine, Font pFont, int pTextWidth) {
        Vector lines;
        lines = splitLines(pLine, pFont, pTextWidth, " ,?!");
        // Height is line count times font height, e.g. 3 lines of a 12-pixel font give 36.
        return lines.size() * pFont.getHeight();
    }

    /**
     * Break the string up into displayable chunks that fit within the given
     * width
     */
    private static Vector splitLines(String text, Font font, int lineWidth, String splitOnString) {
        // lineLength is the previous line's length and seeds the width search for the next line.
        int splitPos = 0, lineLength = 1;
        Vector lines = new Vector();
        String subString = text;

        try {
            while (!subString.equals("")) {
                // A newline at index 0 leaves splitPos 0, which gives an empty line and then drops
                // the newline; a newline after text too wide for the line is ignored and the width
                // search is used.
                if ((splitPos = subString.indexOf("\n")) > 0) {
                    if (font.stringWidth(subString.substring(0, splitPos)) >= lineWidth) {
                        splitPos = -1;
                    }
                }

                // A rest shorter than the previous line is taken whole; otherwise the search
                // starts at the previous length, with adj -1 if that prefix is too wide or +1 if
                // not, and steps until the prefix fits and one more character would not, or the
                // text ends.
                if (splitPos == -1) {
                    if (lineLength > subString.length()) {
                        splitPos = subString.length();
                    } else {
                        splitPos = lineLength;

                        int adj = (font.stringWidth(subString.substring(0, splitPos))
                                > lineWidth) ? -1 : 1;

                        if (splitPos < subString.length()) {
                            while ((font.stringWidth(subString.substring(0, splitPos))
                                    > lineWidth) || (font.stringWidth(subString.substring(0, splitPos + 1)) <= lineWidth)) {
                                splitPos += adj;
                                if (splitPos == subString.length()) {
                                    break;
                                }
                            }
                        }
                    }
                    // Backs up to just after the nearest break character, which stays on this
                    // line; if none comes before the start, the width-based position is kept.
                    if (!splitOnString.equals("")) {
                        int lookPos = splitPos;
                        if (splitPos < subString.length()) {
                            while (splitOnString.indexOf(subString.substring(splitPos - 1, splitPos)) == -1) {
                                if (--splitPos == 0) {
                                    splitPos = lookPos;
                                    break;
                                }
                            }
                        }
                    }
                }
                lineLength = splitPos;
                lines.addElement(subString.substring(0, lineLength));
                if (lineLength == subString.length()) {
                    subString = "";
                } else {
                    subString = subString.substring(lineLength);
                    // Drops the newline that ended this line so the next line does not start with
                    // it.
                    if (subString.substring(0, 1).equals("\n")) {
                        subString = subString.substring(1);
                    }
                }
            }
        } catch (Exception pE) {
            // Any exception stops splitting, and the lines found so far are returned.
            System.out.println("getSubsection:" + pE);
        }
        return lines;
    }
}
