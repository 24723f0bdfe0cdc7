/*
 * Looks up resources by name at runtime, through Resources.getIdentifier against the app's own
 * package, and then loads the layout, view, drawable, string, animation, color, dimension, bool or
 * other resource. One shared instance is built from the application context. getInstance must run
 * at least once before getIns, which only returns that field. Each typed getter first resolves the
 * id with the matching getXxxId method and then asks Resources for the value. getResAnim parses an
 * anim XML resource by hand into Animation objects.
 */
package com.rallerel.imgo.activity.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Operator Resource File
 **/

public class CusRes {
	/**
	 * Resources, package name and context are captured once from the application context and
	 * reused for every lookup.
	 */
	private Resources res;
	private String apkPackageName;
	private Context context;

	private CusRes(Context context){
		res = context.getResources();
		apkPackageName = context.getPackageName();
		this.context = context;
	}

	/**
	 * The single shared instance; it stays null until getInstance is first called.
	 */
	private static CusRes instance;

	/**
	 * Returns null if getInstance has never been called, so callers that use this first get a
	 * NullPointerException.
	 */
	public static CusRes getIns() {
		return instance;
	}

	/**
	 * Lazy init with no locking: the first caller's application context wins, and later contexts
	 * are ignored. Using getApplicationContext keeps the singleton from holding an Activity.
	 */
	public static CusRes getInstance(Context context){
		if(instance == null){
			instance = new CusRes(context.getApplicationContext());
		}
		return instance;
	}


	/**
	 * @param layoutName Layout名字
	 * @return ResLayoutId
	 */
	public int getResLayoutId(String layoutName) {
		// getIdentifier returns 0 when the name is not found; the value getters that pass this id
		// on then fail with Resources.NotFoundException.
		return res.getIdentifier(layoutName, "layout", apkPackageName);
	}

	/**
	 * @param layoutName Layout名字
	 * @return ResLayoutView
	 */
	public View getResLayoutView(String layoutName) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the root's layout params from the XML are not applied
		// until the view is added to a container.
		View view = inflater
				.inflate(res.getLayout(getResLayoutId(layoutName)), null);
		return view;
	}

	/**
	 * @param widgetName video_view\...etc
	 * @return ViewID
	 */
	public int getResViewID(String widgetName) {
		return res.getIdentifier(widgetName, "id", apkPackageName);
	}

	/**
	 * @param layoutView 父布局
	 * @param widgetName video_view\...etc
	 * @return View
	 */
	public View getResView(View layoutView, String widgetName) {
		return layoutView.findViewById(getResViewID(widgetName));
	}

	public int getDrawableId(String imgName){
		return res.getIdentifier(imgName, "drawable", apkPackageName);
	}

	public Drawable getResDrawable(String imgName) {
		return res.getDrawable(getDrawableId(imgName));
	}
	/**
	 * @param stringName ResString名字
	 * @return StringResID
	 */
	public int getResStringId(String stringName) {
		return res.getIdentifier(stringName, "string", apkPackageName);
	}

	/**
	 * @param stringName ResString名字
	 * @return ResString
	 */
	public String getResString(String stringName) {
		return res.getString(getResStringId(stringName));
	}

	/**
	 * @param animationName Anim名字
	 * @return ResAnimId
	 */
	public int getResAnimId(String animationName) {
		return res.getIdentifier(animationName, "anim", apkPackageName);
	}

	/**
	 * @param animationName Anim名字
	 * @return AnimXmlXmlPullParser
	 */
	public XmlPullParser getResApkAnimXml(String animationName) {
		return res.getAnimation(getResAnimId(animationName));
	}

	/**
	 * Returns null when the XML cannot be read or parsed. An unknown tag throws a RuntimeException
	 * that is not caught here. The context parameter, not the stored one, is passed to the
	 * animation constructors.
	 */
	public Animation getResAnim(Context context, String animationName) {
		XmlPullParser parser = getResApkAnimXml(animationName);
		// The AttributeSet is backed by the live parser, so each animation constructor reads the
		// attributes of whatever tag the parser is currently on.
		AttributeSet attrs = Xml.asAttributeSet(parser);
		Animation animation = null;
		try {
			animation = createAnimationFromXml(context, parser, null, attrs);
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return animation;
	}

	/**
	 * Recursive descent over the anim XML. Children of a set are parsed with that set as parent
	 * and added to it. The return value is the last element read at this level, which for a normal
	 * file is its single root.
	 */
	private Animation createAnimationFromXml(Context c, XmlPullParser parser,
			AnimationSet parent, AttributeSet attrs)
			throws XmlPullParserException, IOException {

		Animation anim = null;
		int type;
		// Marks the current depth so the loop stops at this element's own end tag. For
		// <set><alpha/><scale/></set>, the outer call sees set at depth 1 and recurses with depth
		// 1; alpha and scale end at depth 2 and are passed over. The set's end tag is at depth 1,
		// which ends the inner call, and the outer call then returns the set.
		int depth = parser.getDepth();

		// Read until the end tag of the current element or the end of the document
		while (((type = parser.next()) != XmlPullParser.END_TAG || parser
				.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

			if (type != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();

			if (name.equals("set")) {
				anim = new AnimationSet(c, attrs);
				// The recursive call fills the set through the parent argument; its return value
				// is not needed.
				createAnimationFromXml(c, parser, (AnimationSet) anim, attrs);
			} else if (name.equals("alpha")) {
				anim = new AlphaAnimation(c, attrs);
			} else if (name.equals("scale")) {
				anim = new ScaleAnimation(c, attrs);
			} else if (name.equals("rotate")) {
				anim = new RotateAnimation(c, attrs);
			} else if (name.equals("translate")) {
				anim = new TranslateAnimation(c, attrs);
			} else {
				throw new RuntimeException("Unknown animation name: "
						+ parser.getName());
			}

			// Only children of a set get attached; a top-level element is just returned.
			if (parent != null) {
				parent.addAnimation(anim);
			}
		}
		return anim;

	}

	/**
	 * @param colorName ResColor名字
	 * @return ResColorId
	 */
	public int getResColorId(String colorName) {
		return res.getIdentifier(colorName, "color", apkPackageName);
	}

	/**
	 * @param colorName ResColor名字
	 * @return ResColorInt
	 */
	public int getResColor(String colorName) {
		return res.getColor(getResColorId(colorName));
	}

	/**
	 * @param dimenName ResDimen名字
	 * @return ResDimenID
	 */
	public int getResDimensId(String dimenName) {
		return res.getIdentifier(dimenName, "dimen", apkPackageName);
	}

	/**
	 * @param dimenName ResDimen名字
	 * @return ResDimenFloat
	 */
	public float getResDimens(String dimenName) {
		return res.getDimension(getResDimensId(dimenName));
	}

	/**
	 * @param arrayName ResArray名字
	 * @return ResArrayID
	 */
	public int getResArrayId(String arrayName) {
		return res.getIdentifier(arrayName, "array", apkPackageName);
	}

	/**
	 * @param name style名字
	 * @return styleid
	 */
	public int getResStyle(String name) {
		return res.getIdentifier(name, "style", apkPackageName);
	}

	/**
	 * @param rawName raw name
	 * @return rawID
	 */
	public int getResRawId(String rawName) {
		return res.getIdentifier(rawName, "raw", apkPackageName);
	}

	/**
	 * @param resName Resboolean名字
	 * @return ResBooleanID
	 */
	public int getResBooleanId(String resName) {
		return res.getIdentifier(resName, "bool", apkPackageName);
	}

	/**
	 * @param resName Resboolean名字
	 * @return ResBoolean
	 */
	public boolean getRestRoolean(String resName) {
		return res.getBoolean(getResBooleanId(resName));
	}
}
