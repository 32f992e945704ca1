/*
 * Raw BiConsumer given to TaskListPlugin; it casts each toggle's arguments and forwards position
 * and checked state to its owning renderer.
 */
package markdown.view;

import java.util.function.BiConsumer;

public final class TaskToggleAdapter implements BiConsumer {
	public final MarkdownRenderer owner;

	public TaskToggleAdapter(MarkdownRenderer markdownRenderer) {
		this.owner = markdownRenderer;
	}

	@Override
	public final void accept(Object position, Object checked) {
		MarkdownRenderer.dispatchTaskToggle(this.owner, (Integer) position, (Boolean) checked);
	}
}
