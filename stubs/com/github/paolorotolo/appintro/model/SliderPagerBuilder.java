// Stand-in for AppIntro's model.SliderPagerBuilder (com.github.paolorotolo:appintro 4.2+, not on
// Maven Central): only the builder steps WelcomeActivity calls.
package com.github.paolorotolo.appintro.model;

public class SliderPagerBuilder {
    private final SliderPage page = new SliderPage();

    public SliderPagerBuilder title(CharSequence title) {
        page.setTitle(title);
        return this;
    }

    public SliderPagerBuilder description(CharSequence description) {
        page.setDescription(description);
        return this;
    }

    public SliderPagerBuilder imageDrawable(int imageDrawable) {
        page.setImageDrawable(imageDrawable);
        return this;
    }

    public SliderPagerBuilder bgColor(int bgColor) {
        page.setBgColor(bgColor);
        return this;
    }

    public SliderPage build() {
        return page;
    }
}
