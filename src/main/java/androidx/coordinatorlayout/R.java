package androidx.coordinatorlayout;

public final class R {
  private R() {}

  public static final class attr {
    /**
     * <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
     */
    public static final int coordinatorLayoutStyle = 2130903329;

    /**
     * keylines
     *
     * <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
     * <p>Must be a reference to an array resource.
     */
    public static final int keylines = 2130903595;

    /**
     * The anchor behavior
     *
     * <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
     */
    public static final int layout_anchor = 2130903607;

    /**
     * The anchor gravity
     *
     * <p>Must be one or more (separated by '|') of the following constant values.</p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
     * <tr><td><code>top</code></td><td>0x30</td><td></td></tr>
     * <tr><td><code>bottom</code></td><td>0x50</td><td></td></tr>
     * <tr><td><code>left</code></td><td>0x03</td><td></td></tr>
     * <tr><td><code>right</code></td><td>0x05</td><td></td></tr>
     * <tr><td><code>center_vertical</code></td><td>0x10</td><td></td></tr>
     * <tr><td><code>fill_vertical</code></td><td>0x70</td><td></td></tr>
     * <tr><td><code>center_horizontal</code></td><td>0x01</td><td></td></tr>
     * <tr><td><code>fill_horizontal</code></td><td>0x07</td><td></td></tr>
     * <tr><td><code>center</code></td><td>0x11</td><td></td></tr>
     * <tr><td><code>fill</code></td><td>0x77</td><td></td></tr>
     * <tr><td><code>start</code></td><td>0x00800003</td><td></td></tr>
     * <tr><td><code>end</code></td><td>0x00800005</td><td></td></tr>
     * </table>
     */
    public static final int layout_anchorGravity = 2130903608;

    /**
     * The behavior of a view
    that this view reacts to, implementing various special effects
    like movement, animation, etc.
     *
     * <p>Must be a string value, using '\\;' to escape characters such as '\\n' or '\\uxxxx' for a unicode character.
     */
    public static final int layout_behavior = 2130903609;

    /**
     * dodgeInsetEdges
     *
     * <p>Must be one or more (separated by '|') of the following constant values.</p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
     * <tr><td><code>top</code></td><td>0x30</td><td></td></tr>
     * <tr><td><code>bottom</code></td><td>0x50</td><td></td></tr>
     * <tr><td><code>left</code></td><td>0x03</td><td></td></tr>
     * <tr><td><code>right</code></td><td>0x05</td><td></td></tr>
     * <tr><td><code>center_vertical</code></td><td>0x10</td><td></td></tr>
     * <tr><td><code>fill_vertical</code></td><td>0x70</td><td></td></tr>
     * <tr><td><code>center_horizontal</code></td><td>0x01</td><td></td></tr>
     * <tr><td><code>fill_horizontal</code></td><td>0x07</td><td></td></tr>
     * <tr><td><code>center</code></td><td>0x11</td><td></td></tr>
     * <tr><td><code>fill</code></td><td>0x77</td><td></td></tr>
     * <tr><td><code>start</code></td><td>0x00800003</td><td></td></tr>
     * <tr><td><code>end</code></td><td>0x00800005</td><td></td></tr>
     * </table>
     */
    public static final int layout_dodgeInsetEdges = 2130903658;

    /**
     * insetEdge
     *
     * <p>Must be one or more (separated by '|') of the following constant values.</p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
     * <tr><td><code>top</code></td><td>0x30</td><td></td></tr>
     * <tr><td><code>bottom</code></td><td>0x50</td><td></td></tr>
     * <tr><td><code>left</code></td><td>0x03</td><td></td></tr>
     * <tr><td><code>right</code></td><td>0x05</td><td></td></tr>
     * <tr><td><code>center_vertical</code></td><td>0x10</td><td></td></tr>
     * <tr><td><code>fill_vertical</code></td><td>0x70</td><td></td></tr>
     * <tr><td><code>center_horizontal</code></td><td>0x01</td><td></td></tr>
     * <tr><td><code>fill_horizontal</code></td><td>0x07</td><td></td></tr>
     * <tr><td><code>center</code></td><td>0x11</td><td></td></tr>
     * <tr><td><code>fill</code></td><td>0x77</td><td></td></tr>
     * <tr><td><code>start</code></td><td>0x00800003</td><td></td></tr>
     * <tr><td><code>end</code></td><td>0x00800005</td><td></td></tr>
     * </table>
     */
    public static final int layout_insetEdge = 2130903668;

    /**
     * The keyline index
     *
     * <p>Must be an integer value, such as "<code>123</code>".
     */
    public static final int layout_keyline = 2130903669;

    /**
     * Drawable to draw in the insets area for status bar integration.
     *
     * <p>May be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
     * "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
     * <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
     */
    public static final int statusBarBackground = 2130903965;

    private attr() {}
  }

  public static final class id {
    public static final int bottom = 2131230815;

    public static final int end = 2131230909;

    public static final int left = 2131230969;

    public static final int none = 2131231054;

    public static final int right = 2131231088;

    public static final int start = 2131231149;

    public static final int top = 2131231205;

    private id() {}
  }

  public static final class style {
    public static final int Widget_Support_CoordinatorLayout = 2131690548;

    private style() {}
  }

  public static final class styleable {
    /**
     * Attributes that can be used with a CoordinatorLayout.
    <p>Includes the following attributes:</p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #CoordinatorLayout_keylines androidx.coordinatorlayout:keylines}</code></td><td>keylines</td></tr>
     * <tr><td><code>{@link #CoordinatorLayout_statusBarBackground androidx.coordinatorlayout:statusBarBackground}</code></td><td>Drawable to draw in the insets area for status bar integration.</td></tr>
     * </table>
     * @see #CoordinatorLayout_keylines
     * @see #CoordinatorLayout_statusBarBackground
     */
    public static final int[] CoordinatorLayout = {
      0x7f03022b, 0x7f03039d
    };

    /**
     * Attributes that can be used with a CoordinatorLayout_Layout.
     *
     * @see #CoordinatorLayout_Layout_android_layout_gravity
     * @see #CoordinatorLayout_Layout_layout_anchor
     * @see #CoordinatorLayout_Layout_layout_anchorGravity
     * @see #CoordinatorLayout_Layout_layout_behavior
     * @see #CoordinatorLayout_Layout_layout_dodgeInsetEdges
     * @see #CoordinatorLayout_Layout_layout_insetEdge
     * @see #CoordinatorLayout_Layout_layout_keyline
     */
    public static final int[] CoordinatorLayout_Layout = {
      0x010100b3, 0x7f030237, 0x7f030238, 0x7f030239, 0x7f03026a, 0x7f030274,
      0x7f030275
    };

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#layout_gravity}
    attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
     *
     * @attr name android:layout_gravity
     */
    public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;

    /**
     * <p>This symbol is the offset where the {@link androidx.coordinatorlayout.R.attr#layout_anchor}
    attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
     *
     * <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
     *
     * @attr name androidx.coordinatorlayout:layout_anchor
     */
    public static final int CoordinatorLayout_Layout_layout_anchor = 1;

    /**
     * <p>This symbol is the offset where the {@link androidx.coordinatorlayout.R.attr#layout_anchorGravity}
    attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
     *
     * <p>Must be one or more (separated by '|') of the following constant values.</p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
     * <tr><td><code>top</code></td><td>0x30</td><td></td></tr>
     * <tr><td><code>bottom</code></td><td>0x50</td><td></td></tr>
     * <tr><td><code>left</code></td><td>0x03</td><td></td></tr>
     * <tr><td><code>right</code></td><td>0x05</td><td></td></tr>
     * <tr><td><code>center_vertical</code></td><td>0x10</td><td></td></tr>
     * <tr><td><code>fill_vertical</code></td><td>0x70</td><td></td></tr>
     * <tr><td><code>center_horizontal</code></td><td>0x01</td><td></td></tr>
     * <tr><td><code>fill_horizontal</code></td><td>0x07</td><td></td></tr>
     * <tr><td><code>center</code></td><td>0x11</td><td></td></tr>
     * <tr><td><code>fill</code></td><td>0x77</td><td></td></tr>
     * <tr><td><code>start</code></td><td>0x00800003</td><td></td></tr>
     * <tr><td><code>end</code></td><td>0x00800005</td><td></td></tr>
     * </table>
     *
     * @attr name androidx.coordinatorlayout:layout_anchorGravity
     */
    public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;

    /**
     * <p>This symbol is the offset where the {@link androidx.coordinatorlayout.R.attr#layout_behavior}
    attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
     *
     * <p>Must be a string value, using '\\;' to escape characters such as '\\n' or '\\uxxxx' for a unicode character.
     *
     * @attr name androidx.coordinatorlayout:layout_behavior
     */
    public static final int CoordinatorLayout_Layout_layout_behavior = 3;

    /**
     * <p>This symbol is the offset where the {@link androidx.coordinatorlayout.R.attr#layout_dodgeInsetEdges}
    attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
     *
     * <p>Must be one or more (separated by '|') of the following constant values.</p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
     * <tr><td><code>top</code></td><td>0x30</td><td></td></tr>
     * <tr><td><code>bottom</code></td><td>0x50</td><td></td></tr>
     * <tr><td><code>left</code></td><td>0x03</td><td></td></tr>
     * <tr><td><code>right</code></td><td>0x05</td><td></td></tr>
     * <tr><td><code>center_vertical</code></td><td>0x10</td><td></td></tr>
     * <tr><td><code>fill_vertical</code></td><td>0x70</td><td></td></tr>
     * <tr><td><code>center_horizontal</code></td><td>0x01</td><td></td></tr>
     * <tr><td><code>fill_horizontal</code></td><td>0x07</td><td></td></tr>
     * <tr><td><code>center</code></td><td>0x11</td><td></td></tr>
     * <tr><td><code>fill</code></td><td>0x77</td><td></td></tr>
     * <tr><td><code>start</code></td><td>0x00800003</td><td></td></tr>
     * <tr><td><code>end</code></td><td>0x00800005</td><td></td></tr>
     * </table>
     *
     * @attr name androidx.coordinatorlayout:layout_dodgeInsetEdges
     */
    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;

    /**
     * <p>This symbol is the offset where the {@link androidx.coordinatorlayout.R.attr#layout_insetEdge}
    attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
     *
     * <p>Must be one or more (separated by '|') of the following constant values.</p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
     * <tr><td><code>top</code></td><td>0x30</td><td></td></tr>
     * <tr><td><code>bottom</code></td><td>0x50</td><td></td></tr>
     * <tr><td><code>left</code></td><td>0x03</td><td></td></tr>
     * <tr><td><code>right</code></td><td>0x05</td><td></td></tr>
     * <tr><td><code>center_vertical</code></td><td>0x10</td><td></td></tr>
     * <tr><td><code>fill_vertical</code></td><td>0x70</td><td></td></tr>
     * <tr><td><code>center_horizontal</code></td><td>0x01</td><td></td></tr>
     * <tr><td><code>fill_horizontal</code></td><td>0x07</td><td></td></tr>
     * <tr><td><code>center</code></td><td>0x11</td><td></td></tr>
     * <tr><td><code>fill</code></td><td>0x77</td><td></td></tr>
     * <tr><td><code>start</code></td><td>0x00800003</td><td></td></tr>
     * <tr><td><code>end</code></td><td>0x00800005</td><td></td></tr>
     * </table>
     *
     * @attr name androidx.coordinatorlayout:layout_insetEdge
     */
    public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;

    /**
     * <p>This symbol is the offset where the {@link androidx.coordinatorlayout.R.attr#layout_keyline}
    attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
     *
     * <p>Must be an integer value, such as "<code>123</code>".
     *
     * @attr name androidx.coordinatorlayout:layout_keyline
     */
    public static final int CoordinatorLayout_Layout_layout_keyline = 6;

    /**
     * <p>This symbol is the offset where the {@link androidx.coordinatorlayout.R.attr#keylines}
    attribute's value can be found in the {@link #CoordinatorLayout} array.
     *
     * <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
     * <p>Must be a reference to an array resource.
     *
     * @attr name androidx.coordinatorlayout:keylines
     */
    public static final int CoordinatorLayout_keylines = 0;

    /**
     * <p>This symbol is the offset where the {@link androidx.coordinatorlayout.R.attr#statusBarBackground}
    attribute's value can be found in the {@link #CoordinatorLayout} array.
     *
     * <p>May be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
     * "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
     * <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
     *
     * @attr name androidx.coordinatorlayout:statusBarBackground
     */
    public static final int CoordinatorLayout_statusBarBackground = 1;

    private styleable() {}
  }
}
