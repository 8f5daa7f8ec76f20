package cn.sh.ideal.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sh.ideal.util.Lg;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 通用的 ViewHolder
 *
 */
public class ViewHolder {
    private final SparseArray<View> mViews;
    private View mConvertView;
    private Context context;

    protected int mPosition;
    protected int mLayoutId;

    /**
     * Wraps an existing row view. The parent argument is not used here.
     */
    public ViewHolder(Context context, View convertView,ViewGroup parent,int position){
        this.context = context;
        this.mConvertView = convertView;
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        // The tag is how get() finds this holder again when the same convertView comes back, so it
        // must be set before the view is handed out.
        mConvertView.setTag(this);

        // Every constructor replaces the shared static options, so all holders end up using the
        // same settings. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888 and has no
        // alpha. A 100x100 image takes 20,000 bytes instead of 40,000.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Inflates a new row from layoutId. The boolean v only tells this constructor apart from the
     * public one and is not read.
     */
    private ViewHolder( Context context, boolean v,ViewGroup parent,int layoutId,int position){
        this.context = context;
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        // attachToRoot is false, so the new view gets the parent's layout params but is not added
        // to it. The adapter adds the returned view itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);

        options = new DisplayImageOptions.Builder()
        		.cacheInMemory(true)
        		.cacheOnDisk(true)
        		.bitmapConfig(Bitmap.Config.RGB_565)
        		.considerExifParams(true)
        		.build();

    	imageLoader = ImageLoader.getInstance();
    }

    /**
     * 取得一个 ViewHolder 对象
     * @param context
     * @param convertView
     * @param parent
     * @param layoutId
     * @param position
     * @return
     */
    public static ViewHolder get(Context context,boolean v,  View convertView,ViewGroup parent,int layoutId,int position){
        // A non-null convertView must have been made by this class, because the tag is cast
        // straight to ViewHolder. The holder returned keeps the cached children it was created
        // with and takes the new position.
        if(convertView == null){
            return new ViewHolder( context,v,parent, layoutId, position);
        }else{
            ViewHolder holder = (ViewHolder)convertView.getTag();
            holder.mPosition = position;
            return holder;
        }
    }

    /**
     * @return 返回缓存的根视图
     */
    public View getConvertView() { return mConvertView; }

    /**
     * 隐藏 LinearLayout
     * @param layoutId
     */
    public ViewHolder setLinearLayout(int layoutId) {
        LinearLayout linearLayout = getView(layoutId);
        linearLayout.setVisibility(View.GONE);
        return this;
    }

    /**
     * 通过 View id 获取缓存对应的控件对象
     * @param viewId
     * @return
     */
    public <T extends View>  T getView(int viewId){

        // Each child is looked up once per row and then served from mViews. If an id is not found,
        // null is stored, which reads back as absent, so it is searched again on every call.
        View view = mViews.get(viewId);
        if (view == null){
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked. A wrong target type fails at the caller's assignment, not here.
        return (T)view;
    }

    /**
     * 设置按钮文本
     * @param viewId
     */
    public ViewHolder setButtonText(int viewId, String text) {

        Button button = getView(viewId);
        button.setText(text);
        return this;
    }

    /**
     * 设置根视图的点击事件处理
     * @param click
     * @return
     */
    public ViewHolder setRootViewClick(View.OnClickListener click) {

        getConvertView().setOnClickListener(click);
        return this;
    }

    /**
     * 设置根视图背景
     * @param resid
     * @return
     */
    public ViewHolder setRootViewBg(int resid) {

        getConvertView().setBackgroundResource(resid);
        return this;
    }

    /**
     * 设置前缀视图显示隐藏
     * @param viewId
     */
    public ViewHolder setHideView(int viewId) {

        View view = getView(viewId);
        view.setVisibility(View.GONE);
        return this;
    }

    /**
     * 设置前缀视图显示隐藏
     * @param viewId
     */
    public ViewHolder setView(int viewId) {

        // null picks the OnClickListener overload, so this shows the view and leaves its listener
        // unchanged.
        return setView(viewId, null);
    }

    /**
     * 设置视图背景
     * @param viewId
     * @param bg_id
     */
    public ViewHolder setView(int viewId, int bg_id) {

        View view = getView(viewId);
        // 0 means "keep the current background", so 0 can never be used as a resource here.
        if(bg_id != 0) view.setBackgroundResource(bg_id);
        return this;
    }

    /**
     * 设置前缀视图显示隐藏
     * @param viewId
     * @param v
     */
    public ViewHolder setView(int viewId, boolean v) {

        // null picks the OnClickListener overload, not the isSelected one.
        return setView(viewId, v, null);
    }

    /**
     * 设置前缀视图显示隐藏
     * @param isSelected
     * @param viewId
     */
    public ViewHolder setView( boolean isSelected, int viewId) {

        View view = getView(viewId);
        view.setVisibility(View.VISIBLE);
    	view.setSelected(isSelected);
        return this;
    }

    /**
     * 设置前缀视图显示隐藏
     * @param viewId
     * @param v
     * @param isSelected
     */
    public ViewHolder setView(int viewId, boolean v, boolean isSelected) {

    	View view = getView(viewId);
    	view.setVisibility(v ? View.VISIBLE : View.GONE);
    	view.setSelected(isSelected);
    	return this;
    }

    /**
     * 设置前缀视图显示隐藏
     * @param viewId
     * @param v
     */
    public ViewHolder setIsShowView(int viewId, boolean v) {
    	View view = getView(viewId);
    	// INVISIBLE keeps the view's space in the layout, unlike the GONE used by the other
    	// setView methods.
    	view.setVisibility(v ? View.VISIBLE : View.INVISIBLE);
    	return this;
    }

    /**
     * 设置点击事件处理
     * @param viewId
     * @param click
     * @return
     */
    public ViewHolder setView(int viewId, View.OnClickListener click) {

    	return setView(viewId, true, click);
    }


    /**
     * 设置选中
     * @param viewId
     * @param isChecked
     * @return
     */
    public ViewHolder setViewSelect(int viewId, boolean isChecked) {

    	return setViewSelect(viewId, isChecked, null);
    }

    /**
     * 设置选中
     * @param viewId
     * @param isChecked
     * @return
     */
    public ViewHolder setViewSelect(int viewId, boolean isChecked, View.OnClickListener click) {

    	View view = getView(viewId);
    	view.setVisibility(View.VISIBLE);
    	// RadioButton state is set with checked. Other views only get the selected state.
    	if (view instanceof RadioButton) {
    		((RadioButton) view).setChecked(isChecked);
    		Lg.e("---RadioButton---");
    	} else {
    		view.setSelected(isChecked);
    	}

    	// A null click leaves any listener already attached, which may be one set for another
    	// position.
    	if (click != null) view.setOnClickListener(click);
    	return this;
    }

    /**
     * 设置控件显示隐藏及点击事件处理
     * @param viewId
     * @param v
     * @param click
     * @return
     */
    public ViewHolder setView(int viewId, boolean v, View.OnClickListener click) {

    	View view = getView(viewId);
    	// A missing view is skipped without error here, unlike the overloads that do not check for
    	// null.
    	if (view != null) {
    		view.setVisibility(v ? View.VISIBLE : View.GONE);
    		if (click != null) view.setOnClickListener(click);
    	}
    	return this;
    }

    /**
     * 设置 TextView 控件 Hint 的文本
     * @param viewId
     * @param hint
     * @return
     */
    public ViewHolder setHint(int viewId, String hint) {

        TextView textView = getView(viewId);
        // An empty or null hint hides the view. A non-empty hint does not make it visible again.
        if (TextUtils.isEmpty(hint))
        	textView.setVisibility(View.GONE);
        else
        	textView.setHint(hint);

        return this;
    }

    public ViewHolder setText(int viewId, String str){

    	// null picks the CharSequence/OnClickListener overload, so the text color is left
    	// unchanged (resId 0).
    	return setText(viewId, str, null);
    }

    /**
     * 设置文本的下划线
     * @param viewId
     * @param str
     * @param isLine
     * @param click
     * @return
     */
    public ViewHolder setTextUnderline(int viewId, String str, boolean isLine, View.OnClickListener click) {

    	TextView tv = getView(viewId);
    	if (tv != null) {
    		tv.setVisibility(View.VISIBLE);
    		tv.setText(str);
    		// Underline is added to the paint's flags. Passing false does not remove an underline
    		// set earlier on a reused view.
    		if (isLine) tv.getPaint().setFlags(tv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
    		if (click != null) tv.setOnClickListener(click);
    	}
    	return this;
    }

    /**
     * 设置文本控件显示字符串及字体颜色
     * @param viewId
     * @param cs
     * @param resId
     * @return
     */
    public ViewHolder setText(int viewId, CharSequence cs, int resId){

    	return setText(viewId, cs, resId, null, null);
    }

    /**
     * 设置文本控件显示字符串及字体颜色
     * @param viewId
     * @param str
     * @param resId
     * @return
     */
    public ViewHolder setText(int viewId, String str, int resId){

    	return setText(viewId, str, resId, null, null);
    }

    /**
     * 设置文本
     * @param viewId
     * @param cs
     * @return
     */
    public ViewHolder setText(int viewId, CharSequence cs){

        // Null or empty text becomes "", so the view is emptied instead of keeping old text.
        return setText(viewId, TextUtils.isEmpty(cs) ? "" : cs.toString(), null);
    }

    /**
     * 设置文本
     * @param viewId
     * @param spannableString
     * @return
     */
    public ViewHolder setText(int viewId, SpannableString spannableString) {

        TextView textView = getView(viewId);
        textView.setVisibility(View.VISIBLE);
        textView.setText(spannableString);
        return this;
    }

    /**
     * 设置文本及点击事件
     * @param viewId
     * @param s
     * @param click
     * @return
     */
    public ViewHolder setText(int viewId, CharSequence s, View.OnClickListener click) {

        return setText(viewId, s, 0,click,null);
    }

    /**
     * 设置文本
     * @param viewId
     * @param cs
     * @param isSelected
     * @return
     */
    public ViewHolder setText(int viewId, CharSequence cs,boolean isSelected) {
        return setText(viewId, cs, isSelected, null);
    }
    
    public ViewHolder setTextIsVisible(int viewId, CharSequence cs,boolean isVisible){
    	TextView tnc = getView(viewId);
        if(tnc!=null){
        	// Empty text leaves the previous text in place. Only visibility is always updated.
        	if(!TextUtils.isEmpty(cs)){
        		tnc.setText(cs);
        	}
        	tnc.setVisibility(isVisible ? View.VISIBLE : View.GONE );
        }
        return this;
    }

    /**
     * 设置文本, 参数选中不显示
     * @param viewId
     * @param cs
     * @param isSelected
     * @param click
     * @return
     */
    public ViewHolder setText(int viewId, CharSequence cs, boolean isSelected, View.OnClickListener click) {

        // resId 0 keeps the current text color.
        return setText(viewId, cs, 0, click,isSelected, null);
    }

    /**
     * 设置文本及长按事件
     * @param viewId
     * @param s
     * @param longClick
     * @return
     */
    public ViewHolder setText(int viewId, CharSequence s, View.OnClickListener click, View.OnLongClickListener longClick) {

        return setText(viewId, s, 0, click, longClick);
    }

    /**
     * 设置文本及点击事件,长按事件
     * @param viewId
     * @param s
     * @param longClick
     * @return
     */
    public ViewHolder setText(int viewId, CharSequence s, int resId,View.OnClickListener click, View.OnLongClickListener longClick) {

        return setText(viewId, s, resId, click,false, longClick);
    }

    /**
     * 设置文本
     * @param viewId
     * @param s
     * @param resId
     * @param click
     * @param isSelected
     * @param longClick
     * @return
     */
    public ViewHolder setText(int viewId, CharSequence s, int resId,View.OnClickListener click,boolean isSelected, View.OnLongClickListener longClick) {

    	// CheckedTextView is a TextView, so it has to be tested first. In this branch only
    	// visibility and text are set; color, selection and listeners are ignored.
    	if (getView(viewId) instanceof CheckedTextView) {

    		CheckedTextView tnc = getView(viewId);
            tnc.setVisibility(View.VISIBLE);
            tnc.setText(TextUtils.isEmpty(s) ? "" : s);

    	} else {

    		TextView tnc = getView(viewId);
            if(tnc!=null){

            	tnc.setVisibility(View.VISIBLE);
            	tnc.setText(TextUtils.isEmpty(s) ? "" : s);
            	tnc.setSelected(isSelected);
            	// resId is a color resource id, and 0 means "keep the current color".
            	if (resId != 0)
            		tnc.setTextColor(context.getResources().getColor(resId));
                if(click!=null)
                    tnc.setOnClickListener(click);
                if(longClick!=null)
                    tnc.setOnLongClickListener(longClick);
            }
    	}

        return this;
    }

    /**
     * 设置RadioButton
     * @param viewId
     * @return
     */
    public ViewHolder setRadioButton(int viewId,CompoundButton.OnCheckedChangeListener checkListener) {
         // Passes "", which clears any existing text on the button.
         return  setRadioButton(viewId,"", checkListener);
    }

    public ViewHolder setRadioButton(int viewId, Boolean checked, CompoundButton.OnCheckedChangeListener checkListener) {
        return setRadioButton(viewId,"",checked, checkListener);
    }

    public ViewHolder setRadioButton(int viewId, String str,Boolean checked) {
        return setRadioButton(viewId,str,checked,null);
    }

    /**
     * 设置RadioButton
     * @param viewId
     * @param str
     * @return
     */
    public ViewHolder setRadioButton(int viewId, String str, CompoundButton.OnCheckedChangeListener checkListener) {
        // false is boxed to match the Boolean parameter, so this goes to the
        // OnCheckedChangeListener overload.
        return setRadioButton(viewId,str,false, checkListener);
    }

    public ViewHolder setRadioButton(int viewId, String str , Boolean checked, CompoundButton.OnCheckedChangeListener checkListener) {
        RadioButton rb = getView(viewId);
        rb.setText(str);
        // checked is unboxed, so a null Boolean throws here.
        rb.setChecked(checked);
        rb.setVisibility(View.VISIBLE);
        if(checkListener!=null)
            rb.setOnCheckedChangeListener(checkListener);

        return this;
    }

    /**
     * 设置RadioButton
     * @param viewId
     * @param str
     * @return
     */
    public ViewHolder setRadioButton(int viewId, String str) {
        // Without boxing, false and null match the boolean/OnClickListener overload first, so no
        // checked-change listener is touched.
        return  setRadioButton(viewId,str,false, null);
    }

    /**
     * 设置RadioButton
     * @param viewId
     * @param str
     * @return
     */
    public ViewHolder setRadioButton(int viewId, String str, View.OnClickListener click) {
        return  setRadioButton(viewId,str,false, click);
    }

    /**
     * 设置RadioButton
     * @param viewId
     * @param check
     * @param isSelected
     * @return
     */
    public ViewHolder setRadioButton(int viewId, Boolean check, boolean isSelected) {
    	RadioButton rb = getView(viewId);
        rb.setChecked(check);
        rb.setSelected(isSelected);
        rb.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 设置RadioButton
     * @param viewId
     * @param check
     * @param click
     * @return
     */
    public ViewHolder setRadioButton(int viewId, Boolean check, View.OnClickListener click) {
        // check is unboxed to call the boolean overload, so it must not be null.
        return  setRadioButton(viewId,"",check, click);
    }

    /**
     * 设置RadioButton
     * @param viewId
     * @param str
     * @param check
     * @param click
     * @return
     */
    public ViewHolder setRadioButton(int viewId,String str, boolean check, View.OnClickListener click) {
      RadioButton rb = getView(viewId);
        rb.setText(str);
        rb.setChecked(check);
        rb.setVisibility(View.VISIBLE);
        if(click!=null) {
            rb.setOnClickListener(click);
        }
        return this;
    }

    /**
     * 设置CheckBox
     * @param viewId
     * @return
     */
    public ViewHolder setCheckBox(int viewId,boolean isChecked) {
        // Changing the checked state can fire a listener already attached to this CheckBox.
        CheckBox cb = getView(viewId);
        cb.setChecked(isChecked);
        return this;
    }

    /**
     * 设置CheckBox
     * @param viewId
     * @return
     */
    public ViewHolder setCheckBox(int viewId, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        CheckBox c = getView(viewId);
        if(checkedChangeListener!=null)
        	c.setOnCheckedChangeListener(checkedChangeListener);
        return this;
    }

    /**
     * 设置图片加载模式，当前为空实现
     */
    public void setImgLoadMode() { }


    /**
     * 设置是否按比例显示Layout的大小
     * @return
     */
    public boolean isLayoutScale() { return true; }



    /**
     * 设置图片
     * @param viewId
     * @param resId
     * @return
     */
    public ViewHolder setImageResource(int viewId,int resId) {

        return setImageResource(viewId, resId, null);
    }

    /**
     * 设置图片及点击事件
     * @param viewId
     * @param resId
     * @param click
     * @return
     */
    public ViewHolder setImageResource(int viewId,int resId, View.OnClickListener click) {

        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
        if (click != null) iv.setOnClickListener(click);
        return this;
    }

    /**
     * 设置图片
     * @param viewId
     * @param bd
     * @return
     */
    public ViewHolder setImageBitmap(int viewId, Bitmap bd) {

        ImageView iv = getView(viewId);
        iv.setImageBitmap(bd);
        return this;
    }

    /**
     * 通过url设置图像显示
     * @param viewId
     * @param str
     */
    public ViewHolder setImageByUrl(int viewId, String str) {

        return setImageByUrl(viewId, str, true, null);
    }

    /**
     * 通过url设置图像显示
     * @param viewId
     * @param str
     * @param click
     */
    public ViewHolder setImageByUrl(int viewId, String str, View.OnClickListener click) {

        return setImageByUrl(viewId, str, true, click);
    }

    /**
     * 通过url设置图像显示
     * @param viewId
     * @param str
     * @param v
     */
    public ViewHolder setImageByUrl(int viewId, String str, boolean v) {

        return setImageByUrl(viewId, str, v, null);
    }

    /**
     * 通过url设置图像显示
     * @param viewId
     * @param str
     * @param v
     * @param click
     * @return
     */
    public ViewHolder setImageByUrl(int viewId, String str, boolean v, View.OnClickListener click) {

    	ImageView iv = getView(viewId);
    	if (iv != null) {
    		iv.setVisibility(v ? View.VISIBLE : View.GONE);
    		// With an empty url nothing is loaded, so the ImageView keeps whatever image it showed
    		// before.
    		if (!TextUtils.isEmpty(str)) {
    			// Loading uses the shared static options and is asynchronous. The image may arrive
    			// after this call returns.
    			imageLoader.displayImage(str, iv, options);
    		}
            if (click != null) iv.setOnClickListener(click);
    	}
        return this;
    }
    
    /**
     * 通过url设置图像显示共用
     * @param iv
     * @param str
     * @param click
     * @return
     */
    public ViewHolder setImageByUrl(ImageView iv, String str, View.OnClickListener click) {
    	// No null or empty check is made on iv or str here, unlike the id-based overload.
    	imageLoader.displayImage(str, iv, options);

    	if (click != null) iv.setOnClickListener(click);
    	return this;
    }

    /**
     * 圆形显示图片，当前为空实现
     * @param viewId
     * @param str
     * @return
     */
    public ViewHolder setCirclyImageByUrl(int viewId, String str) {
        return setCirclyImageByUrl(viewId, str, null);
    }

    /**
     * 圆形显示图片及点击事件，当前为空实现
     * @param viewId
     * @param str
     * @param click
     * @return
     */
    public ViewHolder setCirclyImageByUrl(int viewId, String str, View.OnClickListener click) {
        return this;
    }

    /**
     * 圆形显示图片，当前为空实现
     * @param viewId
     * @param str
     * @return
     */
    public ViewHolder setCirclyImageByUrl(int viewId, String str, int w_h) {
        return this;
    }


    /**
     * 设置图片显示
     * @param v
     * @param str
     * @param options
     * @param click
     * @return
     */
    public ViewHolder setImageByUrl(Object v, String str, DisplayImageOptions options, View.OnClickListener click) {

    	ImageView iv;
        // An Integer is treated as a view id, and anything else is cast to ImageView. Any other
        // type throws ClassCastException.
        if (v instanceof Integer) {
        	iv = getView((Integer)v);
        } else {
        	iv = (ImageView)v;
        }

        // null falls back to the shared options, which exist only after at least one holder has
        // been built.
        if (options == null)
        	imageLoader.displayImage(str, iv, ViewHolder.options);
        else
        	imageLoader.displayImage(str, iv, options);

        if (click != null) iv.setOnClickListener(click);
        return this;
    }
    /**
     * 设置图片显示
     * @param v ImageView或者ImageView的ID
     * @param str 图片路径
     * @param options 显示设置
     * @param click 点击事件
     * @param l 图像加载完成后的回调事件
     * @return 
     */
    public ViewHolder setImageByUrl(Object v, String str, DisplayImageOptions options, View.OnClickListener click,ImageLoadingListener l) {

    	ImageView iv;
        if (v instanceof Integer) {
        	iv = getView((Integer)v);
        } else {
        	iv = (ImageView)v;
        }

        // The listener l is passed through to the loader and is called from its loading events.
        if (options == null)
        	imageLoader.displayImage(str, iv, ViewHolder.options,l);
        else
        	imageLoader.displayImage(str, iv, options,l);

        if (click != null) iv.setOnClickListener(click);
        return this;
    }

    /**
     * 取得 ViewHolder 的位置
     * @return
     */
	public int getPosition() {
		return mPosition;
	}


	/**
	 * Static and reassigned by every constructor. Any change made to it affects all holders that
	 * use the default.
	 */
	public static DisplayImageOptions options;

	private ImageLoader imageLoader;

	public static final String EMPTY_STRING = "";

}
