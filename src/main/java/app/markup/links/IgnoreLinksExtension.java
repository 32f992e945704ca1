package app.markup.links;

import n5.m_2;

import w5.f_2;
import w5.n_2;

/**
 * Renderer extension that adds its node renderer factory to the renderer builder.
 */
public class IgnoreLinksExtension implements m_2.b_2{
    /**
     * Typed option key named IGNORE_LINKS; its default is the second constructor argument.
     */
    final public static f_2<String> IGNORE_LINKS_OPTION = new f_2<>("IGNORE_LINKS", "");

    /**
     * Private, so instances come only from create().
     */
    private IgnoreLinksExtension() {
    }

    public static IgnoreLinksExtension create() {
        return new IgnoreLinksExtension();
    }

    @Override
    public void a(final n_2 document) {

    }

    @Override
    public void b(m_2.a_2 rendererBuilder) {
        rendererBuilder.w(new d5.a_2.b_2());
    }
}
