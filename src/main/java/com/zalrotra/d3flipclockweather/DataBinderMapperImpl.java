/*
 * Maps layout resource ids to binding objects for this module's data-bound layouts. The static
 * layoutIds table turns an R.layout id into a local number from 1 to 17, and getDataBinder
 * switches on that number. It then checks the root view's tag against the expected
 * "layout/<name>_0" string before building the matching binding. getLayoutId does the reverse
 * lookup from tag string to resource id, and convertBrIdToString turns binding property ids into
 * names. Layouts that are not in the table give null or 0 here, and collectDependencies names two
 * more mappers.
 */
package com.zalrotra.d3flipclockweather;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.weather.AlarmDialogBinding;
import app.weather.AlarmItemBinding;
import app.weather.AlarmRingActivityBinding;
import app.weather.AlarmRingtoneDialogBinding;
import app.weather.AlarmRingtoneItemBinding;
import app.weather.ActivityAnimationDemoBinding;
import app.weather.ActivityPurchasesPremiumBinding;
import app.weather.ActivityPurchasesPremiumTableBinding;
import app.weather.BackgroundLocationFragmentBinding;
import app.weather.DayItemBinding;
import app.weather.EditFormBinding;
import app.weather.InitialSetupFragmentBindingImpl;
import app.weather.InitialSetupFragmentLandBinding;
import app.weather.ItemNativeAdBinding;
import app.weather.MinuteForecastActivityBinding;
import app.weather.MinuteForecastItemBinding;
import app.weather.PremiumCarouselContentViewBinding;
import app.weather.PremiumPurchaseItemSubscriptionBinding;
import app.weather.PremiumSubscriptionItemBindingImpl;
import app.weather.PurchaseTableBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keyed by R.layout id, with values from 1 to 17; SparseIntArray.get returns 0 for an absent
   * key, so 0 is never used as a local number.
   */
  private static final SparseIntArray layoutIds;

  static {
    // Capacity 17 matches the seventeen entries put below.
    layoutIds = new SparseIntArray(17);
    layoutIds.put(com.zalrotra.d3flipclockweather.premium.R.layout.activity_animation_demo, 1);
    layoutIds.put(com.zalrotra.d3flipclockweather.premium.R.layout.activity_purchases_premium, 2);
    layoutIds.put(com.zalrotra.d3flipclockweather.premium.R.layout.activity_purchases_premium_table, 3);
    layoutIds.put(com.zalrotra.d3flipclockweather.premium.R.layout.alarm_dialog, 4);
    layoutIds.put(com.zalrotra.d3flipclockweather.premium.R.layout.alarm_item, 5);
    layoutIds.put(com.zalrotra.d3flipclockweather.premium.R.layout.alarm_ring_activity, 6);
    layoutIds.put(com.zalrotra.d3flipclockweather.premium.R.layout.alarm_ringtone_dialog, 7);
    layoutIds.put(com.zalrotra.d3flipclockweather.premium.R.layout.alarm_ringtone_item, 8);
    layoutIds.put(com.zalrotra.d3flipclockweather.premium.R.layout.background_location_fragment, 9);
    layoutIds.put(com.zalrotra.d3flipclockweather.premium.R.layout.initial_setup_fragment, 10);
    layoutIds.put(com.zalrotra.d3flipclockweather.premium.R.layout.item_native_ad, 11);
    layoutIds.put(com.zalrotra.d3flipclockweather.premium.R.layout.minute_forecast_activity, 12);
    layoutIds.put(com.zalrotra.d3flipclockweather.premium.R.layout.minute_forecast_item, 13);
    layoutIds.put(com.zalrotra.d3flipclockweather.premium.R.layout.premium_carousel_content_view, 14);
    layoutIds.put(com.zalrotra.d3flipclockweather.premium.R.layout.premium_purchase_item_subscription, 15);
    layoutIds.put(com.zalrotra.d3flipclockweather.premium.R.layout.premium_subscription_item, 16);
    layoutIds.put(com.zalrotra.d3flipclockweather.premium.R.layout.premium_table_content_view, 17);
  }

  /**
   * Lists two further mappers, the base adapters mapper and the net.elrilin.ads mapper, for
   * layouts and ids this class does not cover; a new list is built on every call.
   */
  @Override
  public final List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new net.elrilin.ads.DataBinderMapperImpl());
    return result;
  }

  /**
   * Single-root variant. Example: R.layout.alarm_ring_activity gives local 6, and a root tagged
   * "layout/alarm_ring_activity_0" yields AlarmRingActivityBinding. Any other tag throws
   * IllegalArgumentException, and a layout id missing from the table returns null without reading
   * the tag.
   */
  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown id comes back as 0, which the check below treats as a layout this mapper does not
    // handle.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A view in a listed layout with no tag cannot be matched to a variant, so it throws instead
      // of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      } else {
        // Each case accepts only its exact tag string and otherwise throws, so a listed layout
        // whose root tag differs from the expected string fails at bind time.
        switch(localizedLayoutId) {
          case 1:
            if ("layout/activity_animation_demo_0".equals(tag)) {
              return new ActivityAnimationDemoBinding(view, component);
            }
            throw new IllegalArgumentException("The tag for activity_animation_demo is invalid. Received: " + tag);
          case 2:
            if ("layout/activity_purchases_premium_0".equals(tag)) {
              return new ActivityPurchasesPremiumBinding(view, component);
            }
            throw new IllegalArgumentException("The tag for activity_purchases_premium is invalid. Received: " + tag);
          case 3:
            if ("layout/activity_purchases_premium_table_0".equals(tag)) {
              return new ActivityPurchasesPremiumTableBinding(view, component);
            }
            throw new IllegalArgumentException("The tag for activity_purchases_premium_table is invalid. Received: " + tag);
          case 4:
            if ("layout/alarm_dialog_0".equals(tag)) {
              return new EditFormBinding(view, component);
            }
            throw new IllegalArgumentException("The tag for alarm_dialog is invalid. Received: " + tag);
          case 5:
            if ("layout/alarm_item_0".equals(tag)) {
              return new DayItemBinding(view, component);
            }
            throw new IllegalArgumentException("The tag for alarm_item is invalid. Received: " + tag);
          case 6:
            if ("layout/alarm_ring_activity_0".equals(tag)) {
              return new AlarmRingActivityBinding(view, component);
            }
            throw new IllegalArgumentException("The tag for alarm_ring_activity is invalid. Received: " + tag);
          case 7:
            if ("layout/alarm_ringtone_dialog_0".equals(tag)) {
              return new AlarmRingtoneDialogBinding(view, component);
            }
            throw new IllegalArgumentException("The tag for alarm_ringtone_dialog is invalid. Received: " + tag);
          case 8:
            if ("layout/alarm_ringtone_item_0".equals(tag)) {
              return new AlarmRingtoneItemBinding(view, component);
            }
            throw new IllegalArgumentException("The tag for alarm_ringtone_item is invalid. Received: " + tag);
          case 9:
            if ("layout/background_location_fragment_0".equals(tag)) {
              return new BackgroundLocationFragmentBinding(view, component);
            }
            throw new IllegalArgumentException("The tag for background_location_fragment is invalid. Received: " + tag);
          // Two configurations share this layout id. The default tag builds
          // InitialSetupFragmentBindingImpl and the "layout-land" tag builds
          // InitialSetupFragmentLandBinding, so the tag, not the id, picks the class.
          case 10:
            if ("layout/initial_setup_fragment_0".equals(tag)) {
              return new InitialSetupFragmentBindingImpl(view, component);
            }
            if ("layout-land/initial_setup_fragment_0".equals(tag)) {
              return new InitialSetupFragmentLandBinding(view, component);
            }
            throw new IllegalArgumentException("The tag for initial_setup_fragment is invalid. Received: " + tag);
          case 11:
            if ("layout/item_native_ad_0".equals(tag)) {
              return new ItemNativeAdBinding(view, component);
            }
            throw new IllegalArgumentException("The tag for item_native_ad is invalid. Received: " + tag);
          case 12:
            if ("layout/minute_forecast_activity_0".equals(tag)) {
              return new MinuteForecastActivityBinding(view, component);
            }
            throw new IllegalArgumentException("The tag for minute_forecast_activity is invalid. Received: " + tag);
          case 13:
            if ("layout/minute_forecast_item_0".equals(tag)) {
              return new MinuteForecastItemBinding(view, component);
            }
            throw new IllegalArgumentException("The tag for minute_forecast_item is invalid. Received: " + tag);
          // This binding's constructor takes an array of roots, so the single view is wrapped in a
          // one-element array; case 17 does the same.
          case 14:
            if ("layout/premium_carousel_content_view_0".equals(tag)) {
              return new PremiumCarouselContentViewBinding(component, new View[]{view});
            }
            throw new IllegalArgumentException("The tag for premium_carousel_content_view is invalid. Received: " + tag);
          case 15:
            if ("layout/premium_purchase_item_subscription_0".equals(tag)) {
              return new PremiumPurchaseItemSubscriptionBinding(view, component);
            }
            throw new IllegalArgumentException("The tag for premium_purchase_item_subscription is invalid. Received: " + tag);
          case 16:
            if ("layout/premium_subscription_item_0".equals(tag)) {
              return new PremiumSubscriptionItemBindingImpl(view, component);
            }
            throw new IllegalArgumentException("The tag for premium_subscription_item is invalid. Received: " + tag);
          case 17:
            if ("layout/premium_table_content_view_0".equals(tag)) {
              return new PurchaseTableBinding(component, new View[]{view});
            }
            throw new IllegalArgumentException("The tag for premium_table_content_view is invalid. Received: " + tag);
        }
      }
    }
    // Reached when the layout id is absent from layoutIds, giving local 0; null tells the caller
    // this mapper has no binding for that layout.
    return null;
  }

  /**
   * Multi-root variant that handles only locals 14 and 17; any other listed layout falls out of
   * the switch and returns null.
   */
  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // Null or empty input returns null before views[0] is read, so it cannot fail on the index or
    // on a null array.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same table lookup as the single-view method: an unlisted id gives 0 and ends in null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root's tag is checked; the remaining roots go to the binding without their
      // tags being checked.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      } else {
        switch(localizedLayoutId) {
          case 14:
            if ("layout/premium_carousel_content_view_0".equals(tag)) {
              return new PremiumCarouselContentViewBinding(component, views);
            }
            throw new IllegalArgumentException("The tag for premium_carousel_content_view is invalid. Received: " + tag);
          case 17:
            if ("layout/premium_table_content_view_0".equals(tag)) {
              return new PurchaseTableBinding(component, views);
            }
            throw new IllegalArgumentException("The tag for premium_table_content_view is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a layout tag to its resource id, giving 0 for a null or unknown tag.
   * Example: both "layout/initial_setup_fragment_0" and "layout-land/initial_setup_fragment_0"
   * give R.layout.initial_setup_fragment.
   */
  @Override
  public final int getLayoutId(String tag) {
    // A null tag returns 0 at once, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // A missing key gives null, which becomes 0 here; unboxing the null directly would throw a
    // NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the property name for a binding id from 0 to 5. Any other id gives null, because
   * SparseArray.get returns null when the key is absent.
   */
  @Override
  public final String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Kept in a nested class so the table is built only when this class is first used, on the first
   * convertBrIdToString call.
   */
  private static final class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(6);

    static {
      // Id 0 is "_all", and ids 1 to 5 follow the property names in alphabetical order.
      sKeys.put(0, "_all");
      sKeys.put(1, "adNativeAdLoader");
      sKeys.put(2, "alarmMixViewModel");
      sKeys.put(3, "item");
      sKeys.put(4, "position");
      sKeys.put(5, "viewModel");
    }
  }

  /**
   * Same nested-holder pattern as InnerBrLookup; this table is first built by getLayoutId.
   */
  private static final class InnerLayoutIdLookup {
    /**
     * Eighteen tag keys for seventeen layouts, because initial_setup_fragment has both a default
     * tag and a landscape tag.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(18);

    static {
      sKeys.put("layout/activity_animation_demo_0", com.zalrotra.d3flipclockweather.premium.R.layout.activity_animation_demo);
      sKeys.put("layout/activity_purchases_premium_0", com.zalrotra.d3flipclockweather.premium.R.layout.activity_purchases_premium);
      sKeys.put("layout/activity_purchases_premium_table_0", com.zalrotra.d3flipclockweather.premium.R.layout.activity_purchases_premium_table);
      sKeys.put("layout/alarm_dialog_0", com.zalrotra.d3flipclockweather.premium.R.layout.alarm_dialog);
      sKeys.put("layout/alarm_item_0", com.zalrotra.d3flipclockweather.premium.R.layout.alarm_item);
      sKeys.put("layout/alarm_ring_activity_0", com.zalrotra.d3flipclockweather.premium.R.layout.alarm_ring_activity);
      sKeys.put("layout/alarm_ringtone_dialog_0", com.zalrotra.d3flipclockweather.premium.R.layout.alarm_ringtone_dialog);
      sKeys.put("layout/alarm_ringtone_item_0", com.zalrotra.d3flipclockweather.premium.R.layout.alarm_ringtone_item);
      sKeys.put("layout/background_location_fragment_0", com.zalrotra.d3flipclockweather.premium.R.layout.background_location_fragment);
      sKeys.put("layout/initial_setup_fragment_0", com.zalrotra.d3flipclockweather.premium.R.layout.initial_setup_fragment);
      sKeys.put("layout-land/initial_setup_fragment_0", com.zalrotra.d3flipclockweather.premium.R.layout.initial_setup_fragment);
      sKeys.put("layout/item_native_ad_0", com.zalrotra.d3flipclockweather.premium.R.layout.item_native_ad);
      sKeys.put("layout/minute_forecast_activity_0", com.zalrotra.d3flipclockweather.premium.R.layout.minute_forecast_activity);
      sKeys.put("layout/minute_forecast_item_0", com.zalrotra.d3flipclockweather.premium.R.layout.minute_forecast_item);
      sKeys.put("layout/premium_carousel_content_view_0", com.zalrotra.d3flipclockweather.premium.R.layout.premium_carousel_content_view);
      sKeys.put("layout/premium_purchase_item_subscription_0", com.zalrotra.d3flipclockweather.premium.R.layout.premium_purchase_item_subscription);
      sKeys.put("layout/premium_subscription_item_0", com.zalrotra.d3flipclockweather.premium.R.layout.premium_subscription_item);
      sKeys.put("layout/premium_table_content_view_0", com.zalrotra.d3flipclockweather.premium.R.layout.premium_table_content_view);
    }
  }
}
