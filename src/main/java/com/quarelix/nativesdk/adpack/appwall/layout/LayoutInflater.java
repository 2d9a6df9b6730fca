/*
 * Builds a View tree from a layout XML file read from the classpath or a File, using an
 * XmlPullParser and ViewFactory. inflate opens the stream and calls parseView for the root
 * element, which walks nested elements through parseChildren, creating each view with createView
 * and adding it to its parent. One parser per instance is shared by all these steps, and the
 * inflating flag refuses a second inflate on the same instance while one runs. Parse and I/O
 * errors make inflate return null, while an InflateException from a malformed layout propagates.
 */
package com.quarelix.nativesdk.adpack.appwall.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LayoutInflater
{
    private static String layoutDir = "/com/ak/res/layout/";
    static String drawableDir = "/com/ak/res/drawable/";
    private static String xmlDir = "/com/ak/res/xml/";
    
    private static final String TAG_MERGE = "merge";
    private static final String TAG_INCLUDE = "include";
    private static final String TAG_REQUEST_FOCUS = "requestFocus";
    private static final String TAG_BLINK = "blink";
    
    private static String realtimeUrl = "http://realtime.adnet.example/realtime";
    private static String ruleUrl = "http://ak.adnet.example/rule";
    
    private Context context;
    private ViewFactory viewFactory;
    private XmlPullParserFactory parserFactory;
    private XmlPullParser parser;
    private boolean inflating;
    
    public LayoutInflater(Context context)
    {
        parserFactory = null;
        parser = null;
        inflating = false;
        this.context = context;
        viewFactory = new ViewFactory(context);
        try
        {
            parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            parser = parserFactory.newPullParser();
        }
        catch (XmlPullParserException e)
        {
            return;
        }
    }
    
    private Context getContext()
    {
        return context;
    }
    
    public final View inflate(String layout, ViewGroup viewgroup)
    {
        View view;
        // A call made while another inflate of this instance runs returns null, since both would
        // share the single parser.
        if (inflating)
        {
            return null;
        }
        inflating = true;
        view = null;
        InputStream in = null;
        try
        {
            in = getClass().getResourceAsStream(layout);
            // getResourceAsStream gives null for a path not on the classpath; the
            // FileNotFoundException thrown is an IOException caught below, so the method returns
            // null.
            if (in == null)
            {
                throw new FileNotFoundException("Can not found layout file: "
                    + layout);
            }
            parser.setInput(in, "UTF-8");
            // The classpath variant always passes no parent, so the root view comes back detached
            // and a merge root throws InflateException.
            view = parseView(layout, null, false);
        }
        
        catch (XmlPullParserException e)
        {
        }
        catch (IOException e)
        {
        }
        finally
        {
            // Reset in finally so an InflateException thrown by parseView doesn't leave the
            // instance refusing every later inflate.
            inflating = false;
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
            }
        }
        return view;
    }
    
    private View inflate(File layout, ViewGroup viewgroup)
    {
        View view;
        if (inflating)
        {
            return null;
        }
        inflating = true;
        view = null;
        FileInputStream in = null;
        try
        {
            in = new FileInputStream(layout);
            parser.setInput(in, "UTF-8");
            // Here a non-null viewgroup means attach: the root is added to it and the viewgroup
            // itself is returned.
            view = parseView(layout.getName(), viewgroup, viewgroup != null);
        }
        catch (XmlPullParserException e)
        {
        }
        catch (IOException e)
        {
        }
        finally
        {
            inflating = false;
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
            }
        }
        return view;
    }
    
    /**
     * Parses the root element from the parser's current input and returns the root view, or the
     * given viewgroup when the root was attached to it. Synchronized on the instance because the
     * parser is shared state.
     */
    private synchronized View parseView(String layout, ViewGroup viewgroup,
        boolean attachToRoot)
    {
        View view = viewgroup;
        AttributeSet attrs;
        try
        {
            // The do-while(false) only lets the merge branch leave early with break, returning the
            // viewgroup it filled.
            do
            {
                int type;
                // Skips to the first START_TAG. END_DOCUMENT before any start tag means an empty
                // document.
                do
                {
                    type = parser.next();
                }
                while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
                // This InflateException is not caught by inflate, so input with no element at all
                // reaches the caller as an exception.
                if (type != XmlPullParser.START_TAG)
                {
                    throw new InflateException(parser.getPositionDescription()
                        + ": No start tag found!");
                }
                String name = parser.getName();
                attrs = Xml.asAttributeSet(parser);
                
                if (TAG_MERGE.equals(name))
                {
                    // A merge root has no view of its own, so its children need a parent to join.
                    if (viewgroup == null || !attachToRoot)
                    {
                        throw new InflateException(
                            "<merge /> can be used only with a valid ViewGroup root and attachToRoot=true");
                    }
                    
                    parseChildren(layout, viewgroup, attrs);
                    break;
                }
                
                View child = null;
                // A blink element becomes a BlinkLayout; every other name goes through createView
                // and ViewFactory.
                if (TAG_BLINK.equals(name))
                {
                    // add blink.
                    child = new BlinkLayout(context, attrs);
                }
                else
                {
                    // other tag.
                    child = createView(layout, viewgroup, name, attrs);
                }
                ViewGroup.LayoutParams layoutparams = null;
                
                if (viewgroup != null)
                {
                    // MATCH_PARENT in both directions. The root element's own attributes are not
                    // turned into layout params.
                    layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                    // When not attaching, the params are still set so the detached root carries
                    // them.
                    if (!attachToRoot)
                    {
                        child.setLayoutParams(layoutparams);
                    }
                }
                
                parseChildren(layout, child, attrs);
                
                // When attaching, addView applies the same params, and view stays the viewgroup
                // set at the start.
                if (viewgroup != null && attachToRoot)
                {
                    viewgroup.addView(child, layoutparams);
                }
                
                if (viewgroup == null || !attachToRoot)
                {
                    view = child;
                }
            }
            while (false);
        }
        catch (XmlPullParserException e)
        {
            // Parser errors are rethrown as InflateException with the original as cause, so they
            // leave inflate uncaught.
            InflateException ex = new InflateException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }
        catch (IOException e)
        {
            InflateException ex = new InflateException(
                parser.getPositionDescription() + ": " + e.getMessage());
            ex.initCause(e);
            throw ex;
        }
        return view;
    }
    
    private void parseChildren(String layout, View view, AttributeSet attrs)
        throws XmlPullParserException, IOException
    {
        // Consumes events until the END_TAG that closes the current element, or END_DOCUMENT.
        int innerDepth = parser.getDepth();
        int type;
        // Example: inside a root at depth 1, a nested element's END_TAG reports depth 2 and
        // doesn't stop the loop; only the END_TAG back at depth 1 does.
        while (((type = parser.next()) != XmlPullParser.END_TAG
                        || parser.getDepth() > innerDepth) && type != XmlPullParser.END_DOCUMENT)
        {
            
            if (type == XmlPullParser.START_TAG)
            {
                String name = parser.getName();
                // A requestFocus element gives focus to the enclosing view and its content is
                // skipped.
                if (TAG_REQUEST_FOCUS.equals(name))
                {
                    requestFocusAndSkip(parser, view);
                }
                else if (TAG_INCLUDE.equals(name))
                {
                    // Include and nested merge elements are rejected with InflateException.
                    throw new InflateException(
                        "<include /> cannot be process in this version");
                }
                else if (TAG_MERGE.equals(name))
                {
                    throw new InflateException(
                        "<merge /> must be the root element");
                }
                else if (TAG_BLINK.equals(name))
                {
                    // add blink.
                    BlinkLayout blink = new BlinkLayout(
                        context, attrs);
                    // Child elements require the enclosing view to be a ViewGroup; any other view
                    // throws ClassCastException here.
                    ViewGroup viewgroup = (ViewGroup) view;
                    ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // The blink layout fills its parent with MATCH_PARENT params.
                    parseChildren(layout, blink, attrs);
                    // The blink's children are parsed before it joins the parent, so its whole
                    // subtree is built first.
                    viewgroup.addView(blink, layoutparams);
                }
                else
                {
                    // deal with other tag.
                    View child = createView(layout, view, name, attrs);
                    ViewGroup viewgroup = (ViewGroup) view;
                    parseChildren(layout, child, Xml.asAttributeSet(parser));
                    // Added without explicit layout params, so those that ViewFactory set from
                    // the layout_ attributes apply, else the parent's defaults.
                    viewgroup.addView(child);
                }
            }
        }
    }
    
    private View createView(String layout, View view, String name,
                            AttributeSet attrs)
    {
        View v = null;
        if (name.equals("view"))
        {
            // A generic view element names its real class in the class attribute, which then takes
            // the place of the tag name.
            name = attrs.getAttributeValue(null, "class");
        }
        // names without a package are looked up in android.widget
        if (name.indexOf('.') == -1)
        {
            // Example: TextView goes to ViewFactory with the prefix android.widget., a dotted name
            // such as a.b.Custom with a null prefix.
            v = viewFactory.createView(layout, view, name, "android.widget.", attrs);
        }
        else
        {
            v = viewFactory.createView(layout, view, name, null, attrs);
        }
        return v;
    }
    
    private static void requestFocusAndSkip(XmlPullParser parser, View view)
        throws XmlPullParserException, IOException
    {
        // Focus goes to the enclosing view, then everything up to the requestFocus element's own
        // END_TAG is consumed.
        view.requestFocus();
        int innerDepth = parser.getDepth();
        int type;
        while (((type = parser.next()) != XmlPullParser.END_TAG
                        || parser.getDepth() > innerDepth) && type != XmlPullParser.END_DOCUMENT)
            ;
    }
    
    /**
     * Leaves context, parser and viewFactory null; only the Context constructor prepares them for
     * inflate.
     */
    public LayoutInflater()
    {
        
    }
}
