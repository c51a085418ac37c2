/*
 * Holds a flat table of named int identifiers with no logic: each entry is a public static field
 * set from a literal, so other code reads them as StyleIds.Name with no instance. The values lie
 * between 2131099648 and 2131099803. The first access to any field triggers class initialization,
 * which sets all of them in declaration order before that read returns. Each field keeps that
 * value unless some caller assigns to it later.
 */
package unnamed;

/**
 * Declaring the class final only stops subclassing; it does not make the fields constant. Because
 * no field is final, none is a compile-time constant. javac does not inline these values into
 * callers, so each read fetches the field at run time. None of them can serve as a case label in a
 * switch statement, which demands constant expressions.
 */
public final class StyleIds {
    /**
     * Declaration order does not follow numeric order. This first field has the highest value in
     * the table, 2131099803, while the lowest, 2131099648, sits at Theme_IAPTheme further down.
     * Code that needs sorted values must sort them itself rather than rely on field order.
     */
    public static  int ActionBarText = 2131099803;
    public static  int BlueBgText = 2131099791;
    public static int BlueButton = 2131099793;
    public static  int ColumnEarlierLaterText = 2131099790;
    public static  int ColumnHeaderText = 2131099775;
    public static  int CustomTitlePageIndicator = 2131099765;
    /**
     * The two DialogWindowTitle_Sherlock entries take adjacent values, 2131099714 and 2131099715,
     * so the Light variant is exactly one above the base. The TextAppearance DialogWindowTitle
     * pair at 2131099732 and 2131099733 follows the same one-apart pattern.
     */
    public static  int DialogWindowTitle_Sherlock = 2131099714;
    public static  int DialogWindowTitle_Sherlock_Light = 2131099715;
    public static  int FakeDisabledBlueButton = 2131099794;
    public static  int FilterLiveIndicatorBg = 2131099785;
    public static  int FilterLiveIndicatorBgLarge = 2131099787;
    public static  int FilterLiveIndicatorText = 2131099784;
    public static  int FilterLiveIndicatorTextLarge = 2131099786;
    public static int GamePageSectionHeader = 2131099799;
    public static int GameTeamName = 2131099800;
    public static int GolfTitle = 2131099801;
    public static  int LinkedText = 2131099788;
    public static  int LinkedTextLarge = 2131099789;
    public static  int ListItemPrimeText = 2131099764;
    public static  int ListItemWithHeader = 2131099762;
    public static  int ListItemWithHeaderInnerSelectable = 2131099763;
    /**
     * These adjacent values are declared out of order: ListSeparator is 2131099795,
     * ListSeparatorTitle 2131099796 and ListSeparatorSubtitle 2131099797, yet Subtitle is declared
     * before Title. Moving these lines changes no value, since each field is set by its own
     * literal.
     */
    public static int ListSeparator = 2131099795;
    public static int ListSeparatorSubtitle = 2131099797;
    public static int ListSeparatorTitle = 2131099796;
    public static  int ListViewWithHeader = 2131099761;
    public static int LiveIndicatorText = 2131099783;
    public static  int NoAnimation = 2131099755;
    public static  int Preference_SwitchPreference = 2131099655;
    public static  int RightSidebarTitle = 2131099776;
    /**
     * The four Sherlock___Theme entries are 2131099738 for the base, 2131099739 for Light,
     * 2131099740 for DarkActionBar and 2131099741 for Dialog. They are declared in a different
     * order from their values, so code must refer to them by name, not by position.
     */
    public static  int Sherlock___TextAppearance_Small = 2131099734;
    public static  int Sherlock___Theme = 2131099738;
    public static  int Sherlock___Theme_DarkActionBar = 2131099740;
    public static  int Sherlock___Theme_Dialog = 2131099741;
    public static  int Sherlock___Theme_Light = 2131099739;
    public static  int Sherlock___Widget_ActionBar = 2131099661;
    public static  int Sherlock___Widget_ActionMode = 2131099682;
    public static  int Sherlock___Widget_ActivityChooserView = 2131099690;
    public static  int Sherlock___Widget_Holo_DropDownItem = 2131099701;
    public static  int Sherlock___Widget_Holo_ListView = 2131099698;
    public static  int Sherlock___Widget_Holo_Spinner = 2131099695;
    public static  int Sherlock___Widget_SearchAutoCompleteTextView = 2131099711;
    public static  int SlideUpDownAnimation = 2131099754;
    public static int TennisScore = 2131099798;
    public static  int TextAppearance_Sherlock_DialogWindowTitle = 2131099732;
    public static  int TextAppearance_Sherlock_Light_DialogWindowTitle = 2131099733;
    public static  int TextAppearance_Sherlock_Light_Small = 2131099736;
    public static  int TextAppearance_Sherlock_Light_Widget_PopupMenu_Large = 2131099727;
    public static  int TextAppearance_Sherlock_Light_Widget_PopupMenu_Small = 2131099729;
    public static  int TextAppearance_Sherlock_Small = 2131099735;
    public static  int TextAppearance_Sherlock_Widget_ActionBar_Menu = 2131099716;
    public static  int TextAppearance_Sherlock_Widget_ActionBar_Subtitle = 2131099719;
    public static  int TextAppearance_Sherlock_Widget_ActionBar_Subtitle_Inverse = 2131099720;
    public static  int TextAppearance_Sherlock_Widget_ActionBar_Title = 2131099717;
    public static  int TextAppearance_Sherlock_Widget_ActionBar_Title_Inverse = 2131099718;
    public static  int TextAppearance_Sherlock_Widget_ActionMode_Subtitle = 2131099723;
    public static  int TextAppearance_Sherlock_Widget_ActionMode_Subtitle_Inverse = 2131099724;
    public static  int TextAppearance_Sherlock_Widget_ActionMode_Title = 2131099721;
    public static  int TextAppearance_Sherlock_Widget_ActionMode_Title_Inverse = 2131099722;
    public static  int TextAppearance_Sherlock_Widget_DropDownHint = 2131099737;
    public static  int TextAppearance_Sherlock_Widget_DropDownItem = 2131099731;
    public static  int TextAppearance_Sherlock_Widget_PopupMenu = 2131099725;
    public static  int TextAppearance_Sherlock_Widget_PopupMenu_Large = 2131099726;
    public static  int TextAppearance_Sherlock_Widget_PopupMenu_Small = 2131099728;
    public static  int TextAppearance_Sherlock_Widget_TextView_SpinnerItem = 2131099730;
    public static  int TextAppearance_TabPageIndicator = 2131099659;
    public static  int TextAppearance_Widget_Title = 2131099767;
    /**
     * Theme_IAPTheme holds the smallest value in the table, 2131099648. The four Wallet entries,
     * the two Switch entries and Preference_SwitchPreference together fill 2131099649 through
     * 2131099655 just above it.
     */
    public static  int Theme_IAPTheme = 2131099648;
    public static  int Theme_PageIndicatorDefaults = 2131099656;
    public static  int Theme_Sherlock = 2131099742;
    public static  int Theme_Sherlock_Dialog = 2131099747;
    public static  int Theme_Sherlock_Light = 2131099743;
    public static  int Theme_Sherlock_Light_DarkActionBar = 2131099744;
    public static  int Theme_Sherlock_Light_Dialog = 2131099748;
    public static  int Theme_Sherlock_Light_NoActionBar = 2131099746;
    public static  int Theme_Sherlock_NoActionBar = 2131099745;
    /**
     * The Theme_Zalsavan entries are not contiguous: the base is 2131099752, Transparent
     * 2131099756, DialogNoFrag 2131099757, DialogSherlock 2131099758 and NoDisplay 2131099792. No
     * one of them can be reached from another by a fixed offset.
     */
    public static  int Theme_Zalsavan = 2131099752;
    public static  int Theme_Zalsavan_DialogNoFrag = 2131099757;
    public static  int Theme_Zalsavan_DialogSherlock = 2131099758;
    public static int Theme_Zalsavan_NoDisplay = 2131099792;
    public static  int Theme_Zalsavan_Transparent = 2131099756;
    public static int ZalsavanButton = 2131099770;
    public static int ZalsavanButtonLarge = 2131099771;
    public static int ZalsavanButtonSmall = 2131099772;
    public static  int ZalsavanExpandableListView = 2131099759;
    public static  int ZalsavanListView = 2131099760;
    public static int ZalsavanSpinnerStyle = 2131099802;
    public static  int ZalsavanTabPageIndicator = 2131099753;
    public static  int Zalsavan_ActionBar = 2131099766;
    public static  int Zalsavan_ActionBar_TabText = 2131099768;
    public static  int Zalsavan_Normal_TabText = 2131099769;
    public static int TitleBarText = 2131099773;
    public static int TitleBarTextBigger = 2131099774;
    public static  int WalletFragmentDefaultButtonTextAppearance = 2131099651;
    public static  int WalletFragmentDefaultDetailsHeaderTextAppearance = 2131099650;
    public static  int WalletFragmentDefaultDetailsTextAppearance = 2131099649;
    public static  int WalletFragmentDefaultStyle = 2131099652;
    public static  int Widget = 2131099657;
    public static  int Widget_Holo_CompoundButton_Switch = 2131099653;
    public static  int Widget_Holo_Light_CompoundButton_Switch = 2131099654;
    public static  int Widget_IconPageIndicator = 2131099660;
    public static  int Widget_Sherlock_ActionBar = 2131099662;
    public static  int Widget_Sherlock_ActionBar_Solid = 2131099663;
    public static  int Widget_Sherlock_ActionBar_TabBar = 2131099670;
    public static  int Widget_Sherlock_ActionBar_TabText = 2131099673;
    public static  int Widget_Sherlock_ActionBar_TabView = 2131099667;
    /**
     * For several Widget_Sherlock pairs the Light form is exactly one above the plain form.
     * Examples are ActionButton 2131099676 and 2131099677, ActionButton_CloseMode 2131099678 and
     * 2131099679, and ProgressBar 2131099706 and 2131099707. This does not hold everywhere:
     * ActionBar is 2131099662 but Light_ActionBar is 2131099664, so adding one to a value is not a
     * reliable way to find its variant.
     */
    public static  int Widget_Sherlock_ActionButton = 2131099676;
    public static  int Widget_Sherlock_ActionButton_CloseMode = 2131099678;
    public static  int Widget_Sherlock_ActionButton_Overflow = 2131099680;
    public static  int Widget_Sherlock_ActionMode = 2131099683;
    public static  int Widget_Sherlock_ActivityChooserView = 2131099691;
    public static  int Widget_Sherlock_Button_Small = 2131099693;
    public static  int Widget_Sherlock_DropDownItem_Spinner = 2131099702;
    public static  int Widget_Sherlock_Light_ActionBar = 2131099664;
    public static  int Widget_Sherlock_Light_ActionBar_Solid = 2131099665;
    public static  int Widget_Sherlock_Light_ActionBar_Solid_Inverse = 2131099666;
    public static  int Widget_Sherlock_Light_ActionBar_TabBar = 2131099671;
    public static  int Widget_Sherlock_Light_ActionBar_TabBar_Inverse = 2131099672;
    public static  int Widget_Sherlock_Light_ActionBar_TabText = 2131099674;
    public static  int Widget_Sherlock_Light_ActionBar_TabText_Inverse = 2131099675;
    public static  int Widget_Sherlock_Light_ActionBar_TabView = 2131099668;
    public static  int Widget_Sherlock_Light_ActionBar_TabView_Inverse = 2131099669;
    public static  int Widget_Sherlock_Light_ActionButton = 2131099677;
    public static  int Widget_Sherlock_Light_ActionButton_CloseMode = 2131099679;
    public static  int Widget_Sherlock_Light_ActionButton_Overflow = 2131099681;
    public static  int Widget_Sherlock_Light_ActionMode = 2131099684;
    public static  int Widget_Sherlock_Light_ActionMode_Inverse = 2131099685;
    public static  int Widget_Sherlock_Light_ActivityChooserView = 2131099692;
    public static  int Widget_Sherlock_Light_Button_Small = 2131099694;
    public static  int Widget_Sherlock_Light_DropDownItem_Spinner = 2131099703;
    public static  int Widget_Sherlock_Light_ListPopupWindow = 2131099687;
    public static  int Widget_Sherlock_Light_ListView_DropDown = 2131099700;
    public static  int Widget_Sherlock_Light_PopupMenu = 2131099689;
    public static  int Widget_Sherlock_Light_PopupWindow_ActionMode = 2131099705;
    public static  int Widget_Sherlock_Light_ProgressBar = 2131099707;
    public static  int Widget_Sherlock_Light_ProgressBar_Horizontal = 2131099709;
    public static  int Widget_Sherlock_Light_SearchAutoCompleteTextView = 2131099713;
    public static  int Widget_Sherlock_Light_Spinner_DropDown_ActionBar = 2131099697;
    public static  int Widget_Sherlock_ListPopupWindow = 2131099686;
    public static  int Widget_Sherlock_ListView_DropDown = 2131099699;
    public static  int Widget_Sherlock_PopupMenu = 2131099688;
    public static  int Widget_Sherlock_PopupWindow_ActionMode = 2131099704;
    public static  int Widget_Sherlock_ProgressBar = 2131099706;
    public static  int Widget_Sherlock_ProgressBar_Horizontal = 2131099708;
    public static  int Widget_Sherlock_SearchAutoCompleteTextView = 2131099712;
    public static  int Widget_Sherlock_Spinner_DropDown_ActionBar = 2131099696;
    public static  int Widget_Sherlock_TextView_SpinnerItem = 2131099710;
    public static  int Widget_TabPageIndicator = 2131099658;
    /**
     * The two com_facebook_loginview entries are 2131099749 and 2131099750, directly below
     * tooltip_bubble_text at 2131099751. A value alone does not show which group of names a field
     * belongs to.
     */
    public static  int com_facebook_loginview_default_style = 2131099749;
    public static  int com_facebook_loginview_silver_style = 2131099750;
    /**
     * The six text_ fields occupy the consecutive run 2131099777 through 2131099782. They are
     * declared neither ascending nor descending (2131099782, 2131099781, 2131099779, 2131099780,
     * 2131099777, 2131099778), so their order in the source says nothing about their values.
     */
    public static int text_12_normal_f1 = 2131099782;
    public static int text_14_normal_f1 = 2131099781;
    public static int text_16_bold_f1 = 2131099779;
    public static int text_16_normal_f1 = 2131099780;
    public static int text_18_bold_f1 = 2131099777;
    public static int text_18_f1 = 2131099778;
    /**
     * Like every field here, this one is public and not final, so any code in the program may
     * reassign it, and every later read then sees the new value. Its initial value is 2131099751.
     */
    public static  int tooltip_bubble_text = 2131099751;
}
