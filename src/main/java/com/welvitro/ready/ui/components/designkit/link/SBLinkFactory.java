package com.welvitro.ready.ui.components.designkit.link;

public class SBLinkFactory {
    private final SBLink link;

    private SBLinkFactory(SBLink link) {
        this.link = link;
    }

    public static SBLinkFactory createRegularLink(String text, String url) {
        return new SBLinkFactory(new SBLink(text, url));
    }

    public SBLink build() {
        return link;
    }
}
