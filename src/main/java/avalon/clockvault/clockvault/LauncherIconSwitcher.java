/*
 * Switches the app's home-screen icon by enabling and disabling launcher components through the
 * package manager. A caller fills IconSwitcherBuilder with the activity, package name, main
 * component name and alias class names, then calls build and apply. apply enables the main
 * component and disables every listed alias. It then enables or disables the one alias picked by
 * AppUtils.mode, depending on whether AppSettings says the icon is hidden. apply uses every
 * builder value, so each setter has to be called first.
 */
package avalon.clockvault.clockvault;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import java.util.List;

import avalon.clockvault.clockvault.prefs.AppSettings;

/**
 * Holds the builder's values; the aliases list is the same object the builder was given, not a
 * copy.
 */
public class LauncherIconSwitcher {
    List aliases;
    String mainComponent;
    String packageName;
    private Activity activity;

    public LauncherIconSwitcher(LauncherIconSwitcher.IconSwitcherBuilder builder) {
        this.aliases = builder.aliases;
        this.activity = builder.activity;
        this.mainComponent = builder.mainComponent;
        this.packageName = builder.packageName;
    }

    public void apply() {
        // The main component is enabled first on every call, and DONT_KILL_APP keeps the process
        // alive while component states change.
        this.activity.getPackageManager().setComponentEnabledSetting(new ComponentName(this.packageName, this.mainComponent), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        // A null aliases list throws here, after the main component has already been enabled.
        for (int i = 0; i < this.aliases.size(); ++i) {
            try {
                // Each alias is disabled by its full class name, and the literal 1 is
                // PackageManager.DONT_KILL_APP. A failure, including an element that isn't a
                // String, is printed and the loop goes on with the next alias.
                this.activity.getPackageManager().setComponentEnabledSetting(new ComponentName(this.packageName, (String) this.aliases.get(i)), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The alias for the current mode N, from 1 to 6, is named package name + "." + string
        // resource call_MainLauncher_iconN. For example, mode 3 with package "p" and resource
        // value "X" gives "p.X". Any other mode leaves the main component enabled and all listed
        // aliases disabled.
        if (AppSettings.isIconHidden(activity.getApplicationContext()) == false) {
            if (AppUtils.mode == 1) {
                AppSettings.setIconHidden(activity.getApplicationContext(), false);
                // Enabling runs after the loop, so the chosen alias ends enabled even if it is in
                // the aliases list; the settings write stores the same false that was just read.
                this.activity.getPackageManager().setComponentEnabledSetting(new ComponentName(this.activity, this.activity.getPackageName() + "." + this.activity.getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon1)), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 1);

            } else if (AppUtils.mode == 2) {
                AppSettings.setIconHidden(activity.getApplicationContext(), false);
                this.activity.getPackageManager().setComponentEnabledSetting(new ComponentName(this.activity, this.activity.getPackageName() + "." + this.activity.getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon2)), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 1);

            } else if (AppUtils.mode == 3) {
                AppSettings.setIconHidden(activity.getApplicationContext(), false);
                this.activity.getPackageManager().setComponentEnabledSetting(new ComponentName(this.activity, this.activity.getPackageName() + "." + this.activity.getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon3)), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 1);

            } else if (AppUtils.mode == 4) {
                AppSettings.setIconHidden(activity.getApplicationContext(), false);
                this.activity.getPackageManager().setComponentEnabledSetting(new ComponentName(this.activity, this.activity.getPackageName() + "." + this.activity.getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon4)), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 1);

            } else if (AppUtils.mode == 5) {
                AppSettings.setIconHidden(activity.getApplicationContext(), false);
                this.activity.getPackageManager().setComponentEnabledSetting(new ComponentName(this.activity, this.activity.getPackageName() + "." + this.activity.getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon5)), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 1);

            } else if (AppUtils.mode == 6) {
                AppSettings.setIconHidden(activity.getApplicationContext(), false);
                this.activity.getPackageManager().setComponentEnabledSetting(new ComponentName(this.activity, this.activity.getPackageName() + "." + this.activity.getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon6)), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 1);

            }
        } else {
            // When the icon is hidden, the mode's alias is disabled as well, so it and every
            // listed alias end off and only the main component stays enabled.
            if (AppSettings.isIconHidden(activity.getApplicationContext()) == true) {
                if (AppUtils.mode == 1) {
                    AppSettings.setIconHidden(activity.getApplicationContext(), true);
                    this.activity.getPackageManager().setComponentEnabledSetting(new ComponentName(this.activity, this.activity.getPackageName() + "." + this.activity.getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon1)), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 1);

                } else if (AppUtils.mode == 2) {
                    AppSettings.setIconHidden(activity.getApplicationContext(), true);
                    this.activity.getPackageManager().setComponentEnabledSetting(new ComponentName(this.activity, this.activity.getPackageName() + "." + this.activity.getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon2)), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 1);

                } else if (AppUtils.mode == 3) {
                    AppSettings.setIconHidden(activity.getApplicationContext(), true);
                    this.activity.getPackageManager().setComponentEnabledSetting(new ComponentName(this.activity, this.activity.getPackageName() + "." + this.activity.getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon3)), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 1);

                } else if (AppUtils.mode == 4) {
                    AppSettings.setIconHidden(activity.getApplicationContext(), true);
                    this.activity.getPackageManager().setComponentEnabledSetting(new ComponentName(this.activity, this.activity.getPackageName() + "." + this.activity.getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon4)), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 1);


                } else if (AppUtils.mode == 5) {
                    AppSettings.setIconHidden(activity.getApplicationContext(), true);
                    this.activity.getPackageManager().setComponentEnabledSetting(new ComponentName(this.activity, this.activity.getPackageName() + "." + this.activity.getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon5)), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 1);


                } else if (AppUtils.mode == 6) {
                    AppSettings.setIconHidden(activity.getApplicationContext(), true);
                    this.activity.getPackageManager().setComponentEnabledSetting(new ComponentName(this.activity, this.activity.getPackageName() + "." + this.activity.getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon6)), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 1);

                }
            }
        }
    }

    /**
     * Fluent builder in which each setter returns this and no field has a default.
     */
    public static class IconSwitcherBuilder {
        List aliases;
        String mainComponent;
        String packageName;
        private Activity activity;

        /**
         * The activity supplies the package manager and, in apply, the context for ComponentName.
         */
        public IconSwitcherBuilder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Full class name of the component that apply always enables, resolved against
         * packageName.
         */
        public LauncherIconSwitcher.IconSwitcherBuilder setMainComponent(String mainComponent) {
            this.mainComponent = mainComponent;
            return this;
        }

        public LauncherIconSwitcher.IconSwitcherBuilder setAliases(List aliases) {
            this.aliases = aliases;
            return this;
        }

        /**
         * build copies the current fields into a new switcher, so later setter calls on the
         * builder don't change it.
         */
        public LauncherIconSwitcher build() {
            return new LauncherIconSwitcher(this);
        }

        public LauncherIconSwitcher.IconSwitcherBuilder setPackageName(String packageName) {
            // Package used for the main component and the aliases; the mode alias uses the
            // activity's own package instead.
            this.packageName = packageName;
            return this;
        }
    }
}
