package unnamed;

public final class MediaRouter
{
    public static boolean enabled;
    
    public static Canvas2 graphics;
    public static BitmapFont font;
    
    /**
     * When enabled, text goes to the bitmap font, and nothing is drawn if no font is set;
     * otherwise AppHost draws it.
     */
    public static void drawText(CompactText msg, int x, int y, int anchor)
    {
        if (enabled)
        {
            if (font != null)
            {
                font.drawString(graphics, msg.toString(), x, y, anchor);
            }
        }
        else AppHost.drawText(msg, x, y, anchor);
    }
    
    public static void drawTextLines(CompactText msg, short[] lines, int first, int count, int x, int y, int anchor)
    {
        if (enabled)
        {
            if (font != null)
            {
                font.drawLines(graphics, msg.toString(), lines, first, count, x, y, anchor);
            }
        }
        else AppHost.drawTextLines(msg, lines, first, count, x, y, anchor);
    }
    
    public static short[] wrapText(CompactText msg, short[] lines, int width, short lineBreak)
    {
        if (enabled)
        {
            if (font != null)
            {
                // The font's line-break character is saved and restored so wrapping with '|'
                // here does not change it for later calls.
                char savedBreak = font.getLineBreak();
                
                font.setLineBreak('|');
                
                short[] table = font.wrapText(msg.toString(), width, true);
                
                font.setLineBreak(savedBreak);
                
                return table;
            }
            else return null;
        }
        else return AppHost.wrapText(msg, null, width, (short)'|');
    }
    
    public static int measureText(CompactText msg)
    {
        if (enabled)
        {
             if (font != null)
                 return font.measureWidth(msg.toString());
             else    return 0;
        }
        else return AppHost.measureText(msg);
    }
    
    public static void setFont(Object newFont)
    {
        if (newFont instanceof BitmapFont)
        {
            // Once a BitmapFont is set, enabled stays true; later non-font objects go to AppHost
            // but do not turn routing back off.
            enabled = true; font = (BitmapFont)newFont; return;
        }
        else AppHost.setFont(newFont);
    }
    
    public static int getFontHeight()
    {
        if (enabled)
        {
            if (font != null)
                return font.getLineHeight();
            else return 0;
        }
        else return AppHost.getFontHeight();
    }
    
    public static int getLineHeight()
    {
        if (enabled)
        {
            if (font != null)
                return font.getLineHeight();
            else return 0;
        }
        else return AppHost.getLineHeight();
    }
    
    public static Object loadFont(Resource image, byte[] metrics)
    {
        // When enabled, the current font is returned and the image and metrics are not
        // read.
        return enabled ? font : AppHost.loadFont(image, metrics);
    }
}
