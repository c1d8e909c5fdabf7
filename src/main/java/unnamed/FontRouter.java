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
    public static void writeEvent(CompactText msg, int y, int flipY, int opacity)
    {
        if (enabled)
        {
            if (delegate != null)
            {
                delegate.drawString(handle, msg.toString(), y, flipY, opacity);
            }
        }
        else AppHost.drawText(msg, y, flipY, opacity);
    }
    
    public static void writeSamples(CompactText msg, short[] fontID, int charCode, int y, int flipY, int gamma, int drawMode)
    {
        if (enabled)
        {
            if (delegate != null)
            {
                delegate.drawLines(handle, msg.toString(), fontID, charCode, y, flipY, gamma, drawMode);
            }
        }
        else AppHost.drawTextLines(msg, fontID, charCode, y, flipY, gamma, drawMode);
    }
    
    public static short[] readSamples(CompactText msg, short[] fontID, int source, short source2)
    {
        if (enabled)
        {
            if (delegate != null)
            {
                // The delegate's line-break character is saved and restored so wrapping with '|'
                // here does not change it for later calls.
                char def = delegate.getLineBreak();
                
                delegate.setLineBreak('|');
                
                short[] output = delegate.wrapText(msg.toString(), source, true);
                
                delegate.setLineBreak(def);
                
                return output;
            }
            else return null;
        }
        else return AppHost.wrapText(msg, null, source, (short)'|');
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
    
    public static void setDelegate(Object obj)
    {
        if (obj instanceof BitmapFont)
        {
            // Once a BitmapFont is set, enabled stays true; later non-font objects go to AppHost
            // but do not turn routing back off.
            enabled = true; delegate = (BitmapFont)obj; return;
        }
        else AppHost.setFont(obj);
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
    
    public static Object openResource(Resource resource, byte[] storage)
    {
        // When enabled, the current delegate is returned and the resource and storage are not
        // read.
        return enabled ? delegate : AppHost.loadFont(resource, storage);
    }
}
