package com.garbelix.operations.migrate.utils.modules.matcher;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseURLsMatcher implements IURLsMatcher {
    protected URLMatcherProvider provider;
    protected List<IURLMatcher> matchers = new ArrayList<>();

    public BaseURLsMatcher(URLMatcherProvider provider) {
        this.provider = provider;
    }

    @Override
    public List<String> URLs() {
        List<String> urls = new ArrayList<>();
        for (IURLMatcher matcher : matchers) {
            urls.add(matcher.URL());
        }
        return urls;
    }
}
