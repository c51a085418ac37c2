/*
 * Maps dimension resource names to int identifiers, one public static field per name. Each field's
 * Javadoc gives the matching reference in Android's @dimen form, and the field name repeats that
 * resource name. Nothing here computes anything: callers read a field and pass its int wherever a
 * dimension resource ID is expected, so the only shared state is these static values. The fields
 * are not final, so any code can reassign one at runtime, and every later reader then sees the new
 * value. The declared values are not in ascending order: the first field,
 * abs__config_prefDialogWidth, holds 2131361810, while preference_item_padding_side, declared much
 * later, holds 2131361792.
 */
package unnamed;

/**
 * Holds 97 int fields whose values are pairwise distinct and together cover every integer from
 * 2131361792 through 2131361888 with no gaps, so each value in that range belongs to exactly one
 * field name. Declaration order does not follow value order: shadow_width is 2131361857 but
 * slidingmenu_offset, declared right after it, is 2131361856, and fan_icon_r_margin takes
 * 2131361887 while the three fields after it take 2131361884, 2131361886 and 2131361885. The class
 * is final and declares no constructor, so Java supplies a public no-argument one, but an instance
 * carries no state because every field is static.
 */
public final class DimensionIds {
  /**
   * @dimen/abs__config_prefDialogWidth
   */
  public static int abs__config_prefDialogWidth = 2131361810;
  /**
   * @dimen/abs__action_bar_default_height
   */
  public static int abs__action_bar_default_height = 2131361811;
  /**
   * @dimen/abs__action_bar_icon_vertical_padding
   */
  public static int abs__action_bar_icon_vertical_padding = 2131361812;
  /**
   * @dimen/abs__action_bar_title_text_size
   */
  public static int abs__action_bar_title_text_size = 2131361813;
  /**
   * @dimen/abs__action_bar_subtitle_text_size
   */
  public static int abs__action_bar_subtitle_text_size = 2131361814;
  /**
   * @dimen/abs__action_bar_subtitle_top_margin
   */
  public static int abs__action_bar_subtitle_top_margin = 2131361815;
  /**
   * @dimen/abs__action_bar_subtitle_bottom_margin
   */
  public static int abs__action_bar_subtitle_bottom_margin = 2131361816;
  /**
   * @dimen/abs__action_button_min_width
   */
  public static int abs__action_button_min_width = 2131361817;
  /**
   * @dimen/abs__alert_dialog_title_height
   */
  public static int abs__alert_dialog_title_height = 2131361818;
  /**
   * @dimen/abs__dialog_min_width_major
   */
  public static int abs__dialog_min_width_major = 2131361819;
  /**
   * @dimen/abs__dialog_min_width_minor
   */
  public static int abs__dialog_min_width_minor = 2131361820;
  /**
   * @dimen/abs__dropdownitem_text_padding_left
   */
  public static int abs__dropdownitem_text_padding_left = 2131361821;
  /**
   * @dimen/abs__dropdownitem_text_padding_right
   */
  public static int abs__dropdownitem_text_padding_right = 2131361822;
  /**
   * @dimen/abs__dropdownitem_icon_width
   */
  public static int abs__dropdownitem_icon_width = 2131361823;
  /**
   * @dimen/abs__search_view_text_min_width
   */
  public static int abs__search_view_text_min_width = 2131361824;
  /**
   * @dimen/abs__search_view_preferred_width
   */
  public static int abs__search_view_preferred_width = 2131361825;
  /**
   * @dimen/action_button_min_width
   */
  public static int action_button_min_width = 2131361826;
  /**
   * @dimen/com_facebook_picker_place_image_size
   */
  public static int com_facebook_picker_place_image_size = 2131361827;
  /**
   * @dimen/com_facebook_picker_divider_width
   */
  public static int com_facebook_picker_divider_width = 2131361828;
  /**
   * @dimen/com_facebook_usersettingsfragment_profile_picture_width
   */
  public static int com_facebook_usersettingsfragment_profile_picture_width = 2131361829;
  /**
   * @dimen/com_facebook_usersettingsfragment_profile_picture_height
   */
  public static int com_facebook_usersettingsfragment_profile_picture_height = 2131361830;
  /**
   * @dimen/com_facebook_loginview_padding_left
   */
  public static int com_facebook_loginview_padding_left = 2131361831;
  /**
   * @dimen/com_facebook_loginview_padding_right
   */
  public static int com_facebook_loginview_padding_right = 2131361832;
  /**
   * @dimen/com_facebook_loginview_padding_top
   */
  public static int com_facebook_loginview_padding_top = 2131361833;
  /**
   * @dimen/com_facebook_loginview_padding_bottom
   */
  public static int com_facebook_loginview_padding_bottom = 2131361834;
  /**
   * @dimen/com_facebook_loginview_compound_drawable_padding
   */
  public static int com_facebook_loginview_compound_drawable_padding = 2131361835;
  /**
   * @dimen/com_facebook_loginview_text_size
   */
  public static int com_facebook_loginview_text_size = 2131361836;
  /**
   * @dimen/com_facebook_likeview_text_size
   */
  public static int com_facebook_likeview_text_size = 2131361837;
  /**
   * @dimen/com_facebook_likeview_edge_padding
   */
  public static int com_facebook_likeview_edge_padding = 2131361838;
  /**
   * @dimen/com_facebook_likeview_internal_padding
   */
  public static int com_facebook_likeview_internal_padding = 2131361839;
  /**
   * @dimen/com_facebook_likebutton_padding_left
   */
  public static int com_facebook_likebutton_padding_left = 2131361840;
  /**
   * @dimen/com_facebook_likebutton_padding_right
   */
  public static int com_facebook_likebutton_padding_right = 2131361841;
  /**
   * @dimen/com_facebook_likebutton_padding_top
   */
  public static int com_facebook_likebutton_padding_top = 2131361842;
  /**
   * @dimen/com_facebook_likebutton_padding_bottom
   */
  public static int com_facebook_likebutton_padding_bottom = 2131361843;
  /**
   * @dimen/com_facebook_likebutton_compound_drawable_padding
   */
  public static int com_facebook_likebutton_compound_drawable_padding = 2131361844;
  /**
   * @dimen/com_facebook_likebutton_text_size
   */
  public static int com_facebook_likebutton_text_size = 2131361845;
  /**
   * @dimen/com_facebook_likeboxcountview_caret_width
   */
  public static int com_facebook_likeboxcountview_caret_width = 2131361846;
  /**
   * @dimen/com_facebook_likeboxcountview_caret_height
   */
  public static int com_facebook_likeboxcountview_caret_height = 2131361847;
  /**
   * @dimen/com_facebook_likeboxcountview_border_radius
   */
  public static int com_facebook_likeboxcountview_border_radius = 2131361848;
  /**
   * @dimen/com_facebook_likeboxcountview_border_width
   */
  public static int com_facebook_likeboxcountview_border_width = 2131361849;
  /**
   * @dimen/com_facebook_likeboxcountview_text_size
   */
  public static int com_facebook_likeboxcountview_text_size = 2131361850;
  /**
   * @dimen/com_facebook_likeboxcountview_text_padding
   */
  public static int com_facebook_likeboxcountview_text_padding = 2131361851;
  /**
   * @dimen/com_facebook_profilepictureview_preset_size_small
   */
  public static int com_facebook_profilepictureview_preset_size_small = 2131361852;
  /**
   * @dimen/com_facebook_profilepictureview_preset_size_normal
   */
  public static int com_facebook_profilepictureview_preset_size_normal = 2131361853;
  /**
   * @dimen/com_facebook_profilepictureview_preset_size_large
   */
  public static int com_facebook_profilepictureview_preset_size_large = 2131361854;
  /**
   * @dimen/com_facebook_tooltip_horizontal_padding
   */
  public static int com_facebook_tooltip_horizontal_padding = 2131361855;
  /**
   * @dimen/preference_item_padding_side
   */
  public static int preference_item_padding_side = 2131361792;
  /**
   * @dimen/preference_item_padding_inner
   */
  public static int preference_item_padding_inner = 2131361793;
  /**
   * @dimen/preference_icon_minWidth
   */
  public static int preference_icon_minWidth = 2131361794;
  /**
   * @dimen/preference_widget_width
   */
  public static int preference_widget_width = 2131361795;
  /**
   * @dimen/default_circle_indicator_radius
   */
  public static int default_circle_indicator_radius = 2131361796;
  /**
   * @dimen/default_circle_indicator_stroke_width
   */
  public static int default_circle_indicator_stroke_width = 2131361797;
  /**
   * @dimen/default_line_indicator_line_width
   */
  public static int default_line_indicator_line_width = 2131361798;
  /**
   * @dimen/default_line_indicator_gap_width
   */
  public static int default_line_indicator_gap_width = 2131361799;
  /**
   * @dimen/default_line_indicator_stroke_width
   */
  public static int default_line_indicator_stroke_width = 2131361800;
  /**
   * @dimen/default_title_indicator_clip_padding
   */
  public static int default_title_indicator_clip_padding = 2131361801;
  /**
   * @dimen/default_title_indicator_footer_line_height
   */
  public static int default_title_indicator_footer_line_height = 2131361802;
  /**
   * @dimen/default_title_indicator_footer_indicator_height
   */
  public static int default_title_indicator_footer_indicator_height = 2131361803;
  /**
   * @dimen/default_title_indicator_footer_indicator_underline_padding
   */
  public static int default_title_indicator_footer_indicator_underline_padding = 2131361804;
  /**
   * @dimen/default_title_indicator_footer_padding
   */
  public static int default_title_indicator_footer_padding = 2131361805;
  /**
   * @dimen/default_title_indicator_text_size
   */
  public static int default_title_indicator_text_size = 2131361806;
  /**
   * @dimen/default_title_indicator_title_padding
   */
  public static int default_title_indicator_title_padding = 2131361807;
  /**
   * @dimen/default_title_indicator_top_padding
   */
  public static int default_title_indicator_top_padding = 2131361808;
  /**
   * @dimen/default_tab_indicator_text_size
   */
  public static int default_tab_indicator_text_size = 2131361809;
  /**
   * @dimen/shadow_width
   */
  public static int shadow_width = 2131361857;
  /**
   * @dimen/slidingmenu_offset
   */
  public static int slidingmenu_offset = 2131361856;
  /**
   * @dimen/guide_tabs_text_size
   */
  public static int guide_tabs_text_size = 2131361858;
  /**
   * @dimen/col_header_text_size
   */
  public static int col_header_text_size = 2131361859;
  /**
   * @dimen/action_bar_size
   */
  public static int action_bar_size = 2131361860;
  /**
   * @dimen/action_bar_text_size
   */
  public static int action_bar_text_size = 2131361861;
  /**
   * @dimen/team_name_size
   */
  public static int team_name_size = 2131361862;
  /**
   * @dimen/gec_bubble_size
   */
  public static int gec_bubble_size = 2131361863;
  /**
   * @dimen/teaser_size
   */
  public static int teaser_size = 2131361864;
  /**
   * @dimen/gec_circle_side
   */
  public static int gec_circle_side = 2131361865;
  /**
   * @dimen/game_cell_top_bar_height
   */
  public static int game_cell_top_bar_height = 2131361866;
  /**
   * @dimen/game_cell_1d_plot_height
   */
  public static int game_cell_1d_plot_height = 2131361867;
  /**
   * @dimen/game_cell_mid_height
   */
  public static int game_cell_mid_height = 2131361868;
  /**
   * @dimen/game_cell_total_height
   */
  public static int game_cell_total_height = 2131361869;
  /**
   * @dimen/highlight_thumb_width
   */
  public static int highlight_thumb_width = 2131361870;
  /**
   * @dimen/highlight_thumb_height
   */
  public static int highlight_thumb_height = 2131361871;
  /**
   * @dimen/overlay_top_margin_close
   */
  public static int overlay_top_margin_close = 2131361872;
  /**
   * @dimen/overlay_margin_left
   */
  public static int overlay_margin_left = 2131361873;
  /**
   * @dimen/overlay_margin
   */
  public static int overlay_margin = 2131361874;
  /**
   * @dimen/banner_padding
   */
  public static int banner_padding = 2131361875;
  /**
   * @dimen/tv_button_height
   */
  public static int tv_button_height = 2131361876;
  /**
   * @dimen/tv_list_divider
   */
  public static int tv_list_divider = 2131361877;
  /**
   * @dimen/tv_header_height
   */
  public static int tv_header_height = 2131361878;
  /**
   * @dimen/tv_header_padding
   */
  public static int tv_header_padding = 2131361879;
  /**
   * @dimen/tv_header_bottom
   */
  public static int tv_header_bottom = 2131361880;
  /**
   * @dimen/tv_notice_height
   */
  public static int tv_notice_height = 2131361881;
  /**
   * @dimen/tv_fineprint_height
   */
  public static int tv_fineprint_height = 2131361882;
  /**
   * @dimen/game_page_margin
   */
  public static int game_page_margin = 2131361883;
  /**
   * @dimen/fan_icon_r_margin
   */
  public static int fan_icon_r_margin = 2131361887;
  /**
   * @dimen/sliding_width
   */
  public static int sliding_width = 2131361884;
  /**
   * @dimen/list_header_margin
   */
  public static int list_header_margin = 2131361886;
  /**
   * @dimen/list_sep_height
   */
  public static int list_sep_height = 2131361885;
  /**
   * @dimen/list_sep_top_margin
   */
  public static int list_sep_top_margin = 2131361888;
}
