/*
 * Builds one view per layout tag and applies a fixed subset of android: attributes, read straight
 * from the XML. createView first instantiates the class by reflection with only a Context. It then
 * sets the id, layout params, background, padding, LinearLayout orientation and gravity, TextView
 * text attributes and an ImageView's bundled drawable, in that order. Sizes go through size and
 * dimension, which convert units with the context's display metrics. Attributes not handled here
 * are ignored.
 */
package com.quarelix.nativesdk.adpack.appwall.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Makes views by class name for LayoutInflater. Views are made with their (Context) constructor,
 * as Android's own constructors can't read attributes from a plain XmlPullParser, and the
 * android: attributes that the SDK's layouts use are applied here.
 */
public class ViewFactory
{
    private static final String NS = "http://schemas.android.com/apk/res/android";
    
    private Context context;
    
    public ViewFactory(Context context)
    {
        this.context = context;
    }
    
    /**
     * Makes the view of class prefix + name (name alone when prefix is null). A class that can't
     * be made throws InflateException.
     */
    public View createView(String layout, View parent, String name, String prefix,
        AttributeSet attrs)
    {
        View view;
        try
        {
            // Requires a public constructor that takes only a Context; a class without one fails
            // here.
            view = Class.forName(prefix == null ? name : prefix + name)
                .asSubclass(View.class).getConstructor(Context.class).newInstance(context);
        }
        catch (Exception e)
        {
            // The position description says which XML tag failed, and the reflective cause is
            // kept.
            InflateException ex = new InflateException(attrs.getPositionDescription()
                + ": Error inflating class " + name);
            ex.initCause(e);
            throw ex;
        }
        
        String id = attrs.getAttributeValue(NS, "id");
        // Only new ids (@+id/name) are registered, keyed by this layout; @id/ references are
        // ignored.
        if (id != null && id.startsWith("@+id/"))
        {
            view.setId(ViewIds.register(layout, id.substring(5)));
        }
        // Without a size the parent's default layout params apply.
        if (parent != null && attrs.getAttributeValue(NS, "layout_width") != null)
        {
            int width = size(attrs.getAttributeValue(NS, "layout_width"));
            // A missing height becomes WRAP_CONTENT through size(null).
            int height = size(attrs.getAttributeValue(NS, "layout_height"));
            String weight = attrs.getAttributeValue(NS, "layout_weight");
            // LinearLayout parents get weighted params, with weight 0 when none is given and 1.0
            // for "1". Other parents get plain ViewGroup params with no margins.
            view.setLayoutParams(parent instanceof LinearLayout
                ? new LinearLayout.LayoutParams(width, height,
                    weight == null ? 0 : Float.parseFloat(weight))
                : new ViewGroup.LayoutParams(width, height));
        }
        String value = attrs.getAttributeValue(NS, "background");
        if (value != null)
        {
            // Only colors such as #FF0000 are accepted; Color.parseColor throws
            // IllegalArgumentException on anything else.
            view.setBackgroundColor(Color.parseColor(value));
        }
        value = attrs.getAttributeValue(NS, "padding");
        if (value != null)
        {
            int padding = dimension(value);
            view.setPadding(padding, padding, padding, padding);
        }
        value = attrs.getAttributeValue(NS, "orientation");
        // Any value other than vertical gives a horizontal layout.
        if (view instanceof LinearLayout && value != null)
        {
            ((LinearLayout) view).setOrientation("vertical".equals(value)
                ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        }
        // center_vertical is the only gravity applied; other values are ignored.
        if (view instanceof LinearLayout
            && "center_vertical".equals(attrs.getAttributeValue(NS, "gravity")))
        {
            ((LinearLayout) view).setGravity(Gravity.CENTER_VERTICAL);
        }
        if (view instanceof TextView)
        {
            applyText((TextView) view, attrs);
        }
        value = attrs.getAttributeValue(NS, "src");
        // Only bundled drawables are loaded, named by the text after the 10-character @drawable/
        // prefix, so @drawable/icon reads icon.png.
        if (view instanceof ImageView && value != null && value.startsWith("@drawable/"))
        {
            ((ImageView) view).setImageBitmap(drawable(value.substring(10)));
        }
        return view;
    }
    
    private void applyText(TextView view, AttributeSet attrs)
    {
        String value = attrs.getAttributeValue(NS, "text");
        if (value != null)
        {
            view.setText(value);
        }
        value = attrs.getAttributeValue(NS, "textSize");
        if (value != null)
        {
            // dimension has already converted sp or dp to pixels, so the size is passed as px to
            // avoid scaling it twice.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension(value));
        }
        value = attrs.getAttributeValue(NS, "textColor");
        if (value != null)
        {
            view.setTextColor(Color.parseColor(value));
        }
    }
    
    /**
     * match_parent, fill_parent, wrap_content or a dimension; a missing height wraps its content.
     */
    private int size(String value)
    {
        // MATCH_PARENT is -1 and WRAP_CONTENT is -2, so neither collides with a converted size of
        // zero or more.
        if ("match_parent".equals(value) || "fill_parent".equals(value))
        {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (value == null || "wrap_content".equals(value))
        {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return dimension(value);
    }
    
    /**
     * A size in dp, dip, sp or px, as pixels.
     */
    private int dimension(String value)
    {
        // The unit comes from the suffix; dp, dip and any other ending count as dp.
        int unit = value.endsWith("sp") ? TypedValue.COMPLEX_UNIT_SP
            : value.endsWith("px") ? TypedValue.COMPLEX_UNIT_PX : TypedValue.COMPLEX_UNIT_DIP;
        // Trailing lowercase letters are stripped. 16dp leaves 16, which gives 32 pixels at
        // density 2.0. 15dp at density 1.5 gives 22.5, which the cast cuts to 22.
        float number = Float.parseFloat(value.replaceAll("[a-z]+$", ""));
        return (int) TypedValue.applyDimension(unit, number,
            context.getResources().getDisplayMetrics());
    }
    
    private Bitmap drawable(String name)
    {
        try (InputStream in = getClass().getResourceAsStream(
            LayoutInflater.drawableDir + name + ".png"))
        {
            if (in == null)
            {
                throw new InflateException("Can not found drawable: " + name);
            }
            // decodeStream returns null for data it can't decode, and that null is then set as the
            // image.
            return BitmapFactory.decodeStream(in);
        }
        catch (IOException e)
        {
            // An error while reading or closing the stream also surfaces as InflateException.
            throw new InflateException(e.getMessage());
        }
    }
}
