/*
 * Declares only the nested ViewBuilder type, which has no members.
 */
package avalon.browser.ui.views;

/**
 * Holder of the per-thread ViewBuilder that ViewBuilderThreadLocal hands out.
 */
public class ViewBuilders {
	static class ViewBuilder {
	}
}
