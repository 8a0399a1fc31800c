/*
 * Supplies the ordered list of API gateway base URLs for the current family. The constructor picks
 * one of two nested matchers from provider.getFamily(), and URLs() delegates to that choice. Each
 * nested class adds its IURLMatcher entries to the inherited matchers list in order of preference.
 */
package com.garbelix.operations.migrate.service.helper.prefixengine.ag;

import androidx.annotation.NonNull;

import com.garbelix.operations.migrate.SDKConstant;
import com.garbelix.operations.migrate.utils.common.RootNameTable;
import com.garbelix.operations.migrate.utils.modules.matcher.BaseURLsMatcher;
import com.garbelix.operations.migrate.utils.modules.matcher.IURLMatcher;
import com.garbelix.operations.migrate.utils.modules.matcher.IURLsMatcher;
import com.garbelix.operations.migrate.utils.modules.matcher.URLMatcherProvider;
import com.garbelix.operations.migrate.utils.modules.matcher.UniversalFamilyURLMatcher;
import com.garbelix.operations.migrate.utils.modules.matcher.scheme.HTTPSScheme;
import com.garbelix.operations.migrate.utils.modules.matcher.scheme.HTTPScheme;
import com.garbelix.operations.migrate.utils.modules.matcher.scheme.IURLScheme;
import com.garbelix.operations.migrate.utils.modules.matcher.service.IURLService;
import com.garbelix.operations.migrate.utils.modules.matcher.service.NormalURLService;

import java.util.List;

public class APIGatewayURLsMatcher implements IURLsMatcher {

  /**
   * Chosen once in the constructor; the family is not read again later.
   */
  public IURLsMatcher urlsMatcher;

  public APIGatewayURLsMatcher(URLMatcherProvider provider) {
    if (provider.getFamily() == SDKConstant.Family.SKY_UNION) {
      urlsMatcher = new SkyUnionURLsMatcher(provider);
    } else {
      urlsMatcher = new DefaultURLsMatcher(provider);
    }
  }

  @Override
  public List<String> URLs() {
    return urlsMatcher.URLs();
  }

  /**
   * Builds each URL from a scheme and a service name through UniversalFamilyURLMatcher; the four
   * matchers cover "apis-dsa" and "apis" over both HTTPS and HTTP.
   */
  public static class DefaultURLsMatcher extends BaseURLsMatcher {

    /**
     * Here provider is a field visible from BaseURLsMatcher, not the constructor parameter, and
     * these initialisers run only after super(provider) returns.
     */
    public IURLMatcher httpsDsaMatcher = new UniversalFamilyURLMatcher(provider) {
      @NonNull
      @Override
      public IURLScheme scheme() {
        return new HTTPSScheme();
      }

      @NonNull
      @Override
      public IURLService service() {
        return new NormalURLService("apis-dsa");
      }
    };

    public IURLMatcher httpDsaMatcher = new UniversalFamilyURLMatcher(provider) {
      @NonNull
      @Override
      public IURLScheme scheme() {
        return new HTTPScheme();
      }

      @NonNull
      @Override
      public IURLService service() {
        return new NormalURLService("apis-dsa");
      }
    };

    public IURLMatcher httpsMatcher = new UniversalFamilyURLMatcher(provider) {
      @NonNull
      @Override
      public IURLScheme scheme() {
        return new HTTPSScheme();
      }

      @NonNull
      @Override
      public IURLService service() {
        return new NormalURLService("apis");
      }
    };

    public IURLMatcher httpMatcher = new UniversalFamilyURLMatcher(provider) {
      @NonNull
      @Override
      public IURLScheme scheme() {
        return new HTTPScheme();
      }

      @NonNull
      @Override
      public IURLService service() {
        return new NormalURLService("apis");
      }
    };

    public DefaultURLsMatcher(URLMatcherProvider provider) {
      super(provider);
      // The order sets preference: both HTTPS entries come before both HTTP entries, and within
      // each scheme "apis-dsa" comes before "apis".
      matchers.add(httpsDsaMatcher);
      matchers.add(httpsMatcher);
      matchers.add(httpDsaMatcher);
      matchers.add(httpMatcher);
    }
  }

  /**
   * Uses fixed URL strings built from RootNameTable instead of scheme and service matchers, and
   * offers HTTPS only.
   */
  public static class SkyUnionURLsMatcher extends BaseURLsMatcher {

    public IURLMatcher httpsDsaSkyUnionUrl = new IURLMatcher() {
      @Override
      public String URL() {
        // The host is read from RootNameTable each time URL() is called.
        return "https://apis-dsa." + RootNameTable.skyunion();
      }
    };
    public IURLMatcher httpsSkyUnionUrl = new IURLMatcher() {
      @Override
      public String URL() {
        return "https://apis." + RootNameTable.skyunion();
      }
    };
    public IURLMatcher httpsDsaGlobalUrl = new IURLMatcher() {
      @Override
      public String URL() {
        return "https://apis-dsa." + RootNameTable.global();
      }
    };

    public SkyUnionURLsMatcher(URLMatcherProvider provider) {
      super(provider);
      // The order is "apis-dsa", then "apis" on the skyunion root, with "apis-dsa" on the global
      // root as the last entry.
      matchers.add(httpsDsaSkyUnionUrl);
      matchers.add(httpsSkyUnionUrl);
      matchers.add(httpsDsaGlobalUrl);
    }
  }
}
