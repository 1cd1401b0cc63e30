/*
 * Makes sure a manifest component ends up enabled through PackageManager. An explicit enabled
 * setting is left as it is. An explicit disabled setting is always overwritten with enabled. In
 * the default state, the package's activities, services and providers are searched by class name,
 * and the enabled setting is written only when no match is found or the match is not enabled.
 */
package app.weather;

import android.content.ComponentName;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class ComponentUtils {

  public static void ensureComponentEnabled(PackageManager pm, ComponentName componentName) {
    int state = pm.getComponentEnabledSetting(componentName);
    if (state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
      if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
        String packageName = componentName.getPackageName();
        String className = componentName.getClassName();
        // in the default state the component is left alone when its manifest entry is enabled
        try {
          // MATCH_DISABLED_COMPONENTS makes disabled entries appear in the lists too, so a
          // component disabled in its manifest is still found and then enabled below. An unknown
          // package also falls through to the enable call.
          PackageInfo packageInfo = pm.getPackageInfo(packageName,
              PackageManager.GET_SERVICES | PackageManager.MATCH_DISABLED_COMPONENTS
                  | PackageManager.GET_ACTIVITIES | PackageManager.GET_PROVIDERS);
          ComponentInfo[][] groups = {packageInfo.activities, packageInfo.services, packageInfo.providers};
          ComponentInfo found = null;
          search:
          for (ComponentInfo[] group : groups) {
            if (group != null) {
              for (ComponentInfo info : group) {
                if (info.name.equals(className)) {
                  found = info;
                  break search;
                }
              }
            }
          }
          if (found != null && found.isEnabled()) {
            return;
          }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
      }
      pm.setComponentEnabledSetting(
        componentName,
          PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
          PackageManager.DONT_KILL_APP);
    }
    }

  }
