package unnamed;

public final class FontRouter
{
    public static boolean enabled;
    
    public static GraphicsWrapper handle;
    public static BitmapFont delegate;
    
    /**
     * When enabled, text goes to the bitmap font, and nothing is drawn if no delegate is set;
     * otherwise AppHost draws it.
     */
    public static void writeEvent(CompactText msg, int x, int y, int anchor)
    {
        if (enabled)
        {
            if (delegate != null)
            {
                delegate.drawString(handle, msg.toString(), x, y, anchor);
            }
        }
        else AppHost.drawText(msg, x, y, anchor);
    }
    
    public static void writeSamples(CompactText msg, short[] lines, int first, int count, int x, int y, int anchor)
    {
        if (enabled)
        {
            if (delegate != null)
            {
                delegate.drawLines(handle, msg.toString(), lines, first, count, x, y, anchor);
            }
        }
        else AppHost.drawTextLines(msg, lines, first, count, x, y, anchor);
    }
    
    public static short[] readSamples(CompactText msg, short[] lines, int width, short lineBreak)
    {
        if (enabled)
        {
            if (delegate != null)
            {
                // The delegate's line-break character is saved and restored so wrapping with '|'
                // here does not change it for later calls.
                char savedBreak = delegate.getLineBreak();
                
                delegate.setLineBreak('|');
                
                short[] table = delegate.wrapText(msg.toString(), width, true);
                
                delegate.setLineBreak(savedBreak);
                
                return table;
            }
            else return null;
        }
        else return AppHost.wrapText(msg, null, width, (short)'|');
    }
    
    public static int getCount(CompactText msg)
    {
        if (enabled)
        {
             if (delegate != null)
                 return delegate.measureWidth(msg.toString());
             else    return 0;
        }
        else return AppHost.measureText(msg);
    }
    
    public static void setDelegate(Object newFont)
    {
        if (newFont instanceof BitmapFont)
        {
            // Once a BitmapFont is set, enabled stays true; later non-font objects go to AppHost
            // but do not turn routing back off.
            enabled = true; delegate = (BitmapFont)newFont; return;
        }
        else AppHost.setFont(newFont);
    }
    
    public static int getCapacity()
    {
        if (enabled)
        {
            if (delegate != null)
                return delegate.getLineHeight();
            else return 0;
        }
        else return AppHost.getFontHeight();
    }
    
    public static int getAvailable()
    {
        if (enabled)
        {
            if (delegate != null)
                return delegate.getLineHeight();
            else return 0;
        }
        else return AppHost.getLineHeight();
    }
    
    public static Object openResource(Resource image, byte[] metrics)
    {
        // When enabled, the current delegate is returned and the image and metrics are not
        // read.
        return enabled ? delegate : AppHost.loadFont(image, metrics);
    }
}
