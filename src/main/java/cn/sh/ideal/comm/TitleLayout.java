/*
 * Title-bar view that inflates R.layout.titlelayout into itself once XML inflation finishes,
 * caches its child views, then offers setters that return this so calls can be chained. The
 * setters set text, color, image, visibility and click listeners on the title, subtitle, left and
 * right icons and the two right text views. Child views are looked up only in onFinishInflate, so
 * an instance must come from a layout file before any setter runs, or the fields are still null.
 * Two-button setters route clicks to one TitltClick: the left-hand view calls clickLeft and the
 * right-hand view calls clickRight, each with this layout and the clicked view.
 */
package cn.sh.ideal.comm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sh.ideal.activity.R;

public class TitleLayout extends RelativeLayout {
    /**
     * Holds the result of inflate with this as root, which is this layout itself.
     */
    View titleView;
    public ImageView back_iv, right_iv, right_left_iv, title_iv;
    public TextView title_tv, left_tv, subtitle_tv, right_tv, right_sub_tv;
    Context context;
    View right_sub_layout;
    View right_layout;
    View title_root_layout;

    public TitleLayout(Context context) {
        this(context, null);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Kept for the inflater and for the getString calls in the resource-id overloads.
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only after super has finished attaching the XML children, so the child views are
        // set up once per inflated instance.
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as root attaches the inflated children to this layout, which is why the
        // findViewById calls below search them.
        titleView = LayoutInflater.from(context).inflate(
                R.layout.titlelayout, this);
        title_root_layout = findViewById(R.id.title_root_layout);
        title_tv = (TextView) findViewById(R.id.title_tv);
        subtitle_tv = (TextView) findViewById(R.id.subtitle_tv);
        left_tv = (TextView) findViewById(R.id.left_tv);
        back_iv = (ImageView) findViewById(R.id.back_iv);
        title_iv = (ImageView) findViewById(R.id.title_iv);
        right_tv = (TextView) findViewById(R.id.right_tv);
        right_sub_tv = (TextView) findViewById(R.id.right_sub_tv);
        right_iv = (ImageView) findViewById(R.id.right_iv);
        right_left_iv = (ImageView) findViewById(R.id.right_left_iv);
        right_sub_layout = findViewById(R.id.right_sub_layout);
        right_layout = findViewById(R.id.right_layout);
        setClick();
    }

    public TitleLayout setTitleBg(int resources) {
        title_root_layout.setBackgroundResource(resources);
        return this;
    }

    public TitleLayout setTitleImageResource(int resources) {
        title_iv.setImageResource(resources);
        return this;
    }

    public TitleLayout setTitleDrawableLeft(int resources, String text) {
        // Defaults the text color to white.
        setTitleDrawableLeft(resources, text, R.color.white);
        return this;
    }

    /**
     * The third argument goes to getColor and sets the text color. The drawable is placed left of
     * the text at its own size, and the top, right and bottom drawables are cleared.
     */
    public TitleLayout setTitleDrawableLeft(int resources, String text, int bg) {
        title_tv.setVisibility(View.VISIBLE);
        title_tv.setText(text);
        title_tv.setTextColor(getResources().getColor(bg));
        Drawable drawable = getResources().getDrawable(resources);
        title_tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
                null);
        return this;
    }

    public TitleLayout setRightMainLayoutIsVisiable(boolean isVisiable) {
        // GONE removes the area from the layout, unlike INVISIBLE, which would keep its space.
        right_layout.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
        return this;
    }

    public TitleLayout setRightLayoutIsVisiable(boolean isVisiable) {
        // Shows or hides the main and sub right areas together.
        setRightMainLayoutIsVisiable(isVisiable);
        setRightSubLayoutIsVisiable(isVisiable);
        return this;
    }

    public TitleLayout setRightSubLayoutIsVisiable(boolean isVisiable) {
        right_sub_layout.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
        return this;

    }


    public TitleLayout setViewIsVisiable(View v, boolean isVisiable) {
        // Works on any view, not only this bar's children.
        v.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
        return this;
    }

    private void setClick() {
        left_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 设置标题
     *
     * @param title
     * @return
     */
    public TitleLayout setTitle(Object title) {
        // Color id 0 keeps the current text color.
        return setTitle(title, 0);
    }

    /**
     * 设置标题
     *
     * @param title
     * @param colorId
     * @return
     */
    public TitleLayout setTitle(Object title, int colorId) {
        // A color id of 0 skips the color change; any other value must be a color resource id.
        if (colorId != 0) {
            title_tv.setTextColor(getResources().getColor(colorId));
        }
        // Null hides the title. An empty String leaves the old text, an Integer is read as a
        // string resource id, and other types are ignored. No path here sets the view back to
        // visible.
        if (title != null) {
            if (title instanceof String) {
                if (!TextUtils.isEmpty(title.toString())) {
                    title_tv.setText(title.toString());
                }
            } else if (title instanceof Integer) {
                // Unboxing to int selects setText(int), which loads a string resource rather than
                // showing the number.
                title_tv.setText((Integer) title);
            }
        } else {
            title_tv.setVisibility(GONE);
        }

        return this;
    }

    /**
     * 设置副标题
     *
     * @param title
     * @return
     */
    public TitleLayout setSubTitle(Object title) {
        return setSubTitle(title, 0);
    }

    /**
     * 设置副标题
     *
     * @param title
     * @param colorId
     * @return
     */
    public TitleLayout setSubTitle(Object title, int colorId) {
        // Same rules as setTitle, applied to the subtitle view.
        if (colorId != 0) {
            subtitle_tv.setTextColor(getResources().getColor(colorId));
        }

        if (title != null) {
            if (title instanceof String) {
                if (!TextUtils.isEmpty(title.toString())) {
                    subtitle_tv.setText(title.toString());
                }
            } else if (title instanceof Integer) {
                subtitle_tv.setText((Integer) title);
            }
        } else {
            subtitle_tv.setVisibility(GONE);
        }
        return this;
    }

    public TitleLayout hideBack_iv() {
        back_iv.setVisibility(View.GONE);
        return this;
    }

    public TitleLayout clickBack_iv(final OnClickListener listener) {
        // Always makes the back icon visible before setting the listener.
        clickBack_iv(true, listener);
        return this;
    }

    /**
     * Returns void, so it cannot be chained. A null listener keeps whatever listener was set
     * before.
     */
    public void clickBack_iv(boolean isVisiable, final OnClickListener listener) {
        back_iv.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
        if (listener != null) {
            back_iv.setOnClickListener(listener);
        }
    }

    public TitleLayout clickLeft_iv(int resources, final OnClickListener listener) {
        // Resource 0 keeps the current image; visibility is left unchanged in this overload.
        if (resources != 0) {
            back_iv.setImageResource(resources);
        }
        if (listener != null) {
            back_iv.setOnClickListener(listener);
        }
        return this;
    }

    public TitleLayout clickLeft_iv(int resources, boolean isVisiable, final OnClickListener listener) {
        back_iv.setVisibility(isVisiable ? VISIBLE : GONE);
        if (resources != 0) {
            back_iv.setImageResource(resources);
        }
        if (listener != null) {
            back_iv.setOnClickListener(listener);
        }
        return this;
    }

    public TitleLayout clickRight_iv(int resources, boolean isVisiable, final OnClickListener listener) {
        // Sets only the right icon; the right text views keep their state.
        right_iv.setVisibility(isVisiable ? VISIBLE : GONE);
        if (resources != 0) {
            right_iv.setImageResource(resources);
        }
        if (listener != null) {
            right_iv.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * 标题右边按钮图片设置
     *
     * @param resources
     * @param listener
     * @return
     */
    public TitleLayout clickRight_iv(int resources, final OnClickListener listener) {
        // Switches the right side to icon mode: both right text views are hidden and both right
        // icons shown; right_left_iv keeps whatever image it already had.
        right_iv.setImageResource(resources);
        right_tv.setVisibility(View.GONE);
        right_sub_tv.setVisibility(View.GONE);
        right_iv.setVisibility(View.VISIBLE);
        right_left_iv.setVisibility(View.VISIBLE);
        if (listener != null) {
            right_iv.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * 标题右边按钮图片设置
     *
     * @param leftresources
     * @param rightresources
     * @param titltClick
     * @return
     */
    public TitleLayout clickRightLeft_iv(int leftresources, int rightresources,
                                         final TitltClick titltClick) {
        // Sets images and listeners only; neither icon's visibility is changed.
        right_iv.setImageResource(rightresources);
        right_left_iv.setImageResource(leftresources);
        if (titltClick != null) {
            right_left_iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    titltClick.clickLeft(TitleLayout.this, v);
                }
            });
            right_iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    titltClick.clickRight(TitleLayout.this, v);
                }
            });
        }
        return this;
    }

    /**
     * 标题左边按钮文字设置
     *
     * @param resources
     * @param listener
     * @return
     */
    public TitleLayout clickLeft_tv(int resources, final OnClickListener listener) {
        // Resolves the string resource first; the text overload then keeps the current color
        // because it passes 0.
        return clickLeft_tv(context.getString(resources), listener);

    }

    /**
     * 标题左边按钮文字设置
     *
     * @param resources
     * @param color
     * @param listener
     * @return
     */
    public TitleLayout clickLeft_tv(int resources, int color,
                                    final OnClickListener listener) {
        return clickLeft_tv(context.getString(resources), color, listener);

    }

    /**
     * 标题左边按钮文字设置
     *
     * @param text
     * @param listener
     * @return
     */
    public TitleLayout clickLeft_tv(String text, final OnClickListener listener) {
        clickLeft_tv(text, 0, listener);
        return this;

    }

    /**
     * 标题左边按钮文字设置
     *
     * @param text
     * @param color
     * @param listener
     * @return
     */
    public TitleLayout clickLeft_tv(String text, int color,
                                    final OnClickListener listener) {
        // Color 0 keeps the current color. Unlike clickRight_tv, the left text's visibility is not
        // changed.
        if (color != 0) {
            left_tv.setTextColor(getResources().getColor(color));
        }
        left_tv.setText(text);
        if (listener != null) {
            // A view holds one click listener, so this replaces any earlier one.
            left_tv.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * 标题右边按钮文字设置
     *
     * @param resources
     * @param listener
     * @return
     */
    public TitleLayout clickRight_tv(int resources,
                                     final OnClickListener listener) {
        return clickRight_tv(context.getString(resources), listener);

    }


    /**
     * 标题右边按钮文字设置
     *
     * @param resources
     * @param color
     * @param listener
     * @return
     */
    public TitleLayout clickRight_tv(int resources, int color,
                                     final OnClickListener listener) {
        return clickRight_tv(context.getString(resources), color, listener);

    }

    /**
     * 标题右边按钮文字设置
     *
     * @param text
     * @param listener
     * @return
     */
    public TitleLayout clickRight_tv(String text, final OnClickListener listener) {
        return clickRight_tv(text, 0, listener);

    }

    /**
     * 标题右边按钮文字设置
     *
     * @param text
     * @param color
     * @param listener
     * @return
     */
    public TitleLayout clickRight_tv(String text, int color,
                                     final OnClickListener listener) {
        // Color 0 keeps the current color; the right text is always made visible here.
        if (color != 0) {
            right_tv.setTextColor(getResources().getColor(color));
        }
        right_tv.setText(text);
        right_tv.setVisibility(View.VISIBLE);
        if (listener != null) {
            right_tv.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * 左右同时有按钮设置
     *
     * @param leftresources
     * @param rightresources
     * @param titltClick
     * @return
     */
    public TitleLayout clickLeftAndRight_iv(int leftresources,
                                            int rightresources, final TitltClick titltClick) {
        // Visibility of both icons is left as it is, so a hidden back icon stays hidden.
        back_iv.setImageResource(leftresources);
        right_iv.setImageResource(rightresources);
        if (titltClick != null) {
            back_iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    titltClick.clickLeft(TitleLayout.this, v);
                }
            });
            right_iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    titltClick.clickRight(TitleLayout.this, v);
                }
            });
        }
        return this;
    }

    /**
     * 右边左侧有按钮右边按钮
     *
     * @param leftresources
     * @param text
     * @param titltClick
     * @return
     */
    public TitleLayout clickRight(int leftresources, String text,
                                  final TitltClick titltClick) {
        // Sets right_tv text without making it visible, unlike clickRight_tv.
        right_left_iv.setImageResource(leftresources);

        right_tv.setText(text);

        if (titltClick != null) {
            right_left_iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    titltClick.clickLeft(TitleLayout.this, v);
                }
            });
            right_tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    titltClick.clickRight(TitleLayout.this, v);
                }
            });
        }
        return this;
    }

    /**
     * 右边存在左右按钮
     *
     * @param firRight
     * @param secRight
     * @param titltClick
     * @return
     */
    public TitleLayout clickRight_2tv(String firRight, String secRight, final TitltClick titltClick) {
        // The first string goes to right_sub_tv and is routed to clickLeft; the second goes to
        // right_tv and to clickRight. Both right icons are hidden so only the two texts show.
        right_sub_tv.setText(firRight);

        right_tv.setText(secRight);
        right_tv.setVisibility(View.VISIBLE);

        right_sub_tv.setVisibility(View.VISIBLE);
        right_iv.setVisibility(View.GONE);
        right_left_iv.setVisibility(View.GONE);

        if (titltClick != null) {
            right_sub_tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    titltClick.clickLeft(TitleLayout.this, v);
                }
            });
            right_tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    titltClick.clickRight(TitleLayout.this, v);
                }
            });
        }
        return this;
    }

    /**
     * 左侧存在图标右侧存在文字
     *
     * @param leftresources
     * @param text
     * @param titltClick
     * @return
     */
    public TitleLayout clickLeft_iv_right_tv(int leftresources, int text, final TitltClick titltClick) {
        // text is a string resource id, resolved before delegating.
        return clickLeft_iv_right_tv(leftresources, context.getString(text), titltClick);
    }

    /**
     * 左侧存在图标右侧存在文字
     *
     * @param leftresources
     * @param text
     * @param titltClick
     * @return
     */
    public TitleLayout clickLeft_iv_right_tv(int leftresources, String text, final TitltClick titltClick) {
        // Visibility of the back icon and right text is not changed here.
        back_iv.setImageResource(leftresources);
        right_tv.setText(text);
        if (titltClick != null) {
            back_iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    titltClick.clickLeft(TitleLayout.this, v);
                }
            });
            right_tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    titltClick.clickRight(TitleLayout.this, v);
                }
            });
        }
        return this;
    }

}
