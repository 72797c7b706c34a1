package avalon.browser.ui.views;

/**
 * Gives each thread its own ViewBuilder, made lazily on first get; subclasses can override
 * createBuilder.
 */
class ViewBuilderThreadLocal extends ThreadLocal<ViewBuilders.ViewBuilder> {
	@Override
	protected ViewBuilders.ViewBuilder initialValue() {
		return createBuilder();
	}

	protected ViewBuilders.ViewBuilder createBuilder() {
		return new ViewBuilders.ViewBuilder();
	}
}
