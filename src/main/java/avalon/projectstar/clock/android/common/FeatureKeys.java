/*
 * Keys sit at indexes 0 to 6, seven in all, and are reached by index.
 */
package avalon.projectstar.clock.android.common;

/**
 * Names of the feature switches in the settings table; [0] gates self-destruction.
 */
public class FeatureKeys {
	public static final String[] KEYS = { "self_destruction", "feature_1", "feature_2", "feature_3", "feature_4",
			"feature_5", "feature_6" };
}
