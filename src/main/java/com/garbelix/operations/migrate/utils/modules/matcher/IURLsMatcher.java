package com.garbelix.operations.migrate.utils.modules.matcher;

import java.util.List;

/**
 * A service's URLs, in the order they are tried.
 */
public interface IURLsMatcher {
    List<String> URLs();
}
