/*
 * Stand-in for Jackrabbit 1.x's QueryTreeBuilderRegistry (jackrabbit-spi-commons), earlier on the
 * class path than the original: the original finds the query tree builders with
 * javax.imageio.spi.ServiceRegistry, which Java 9 and later refuse for classes that are not
 * ImageIO's, so every query fails. This one finds the same builders (the spi-commons
 * META-INF/services file) with java.util.ServiceLoader.
 */
package org.apache.jackrabbit.spi.commons.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

import javax.jcr.query.InvalidQueryException;

public class QueryTreeBuilderRegistry {

  private static final List<QueryTreeBuilder> BUILDERS = new ArrayList<>();
  private static final Set<String> LANGUAGES = new LinkedHashSet<>();

  static {
    for (QueryTreeBuilder builder : ServiceLoader.load(QueryTreeBuilder.class, QueryTreeBuilderRegistry.class.getClassLoader())) {
      BUILDERS.add(builder);
      LANGUAGES.addAll(Arrays.asList(builder.getSupportedLanguages()));
    }
  }

  public static QueryTreeBuilder getQueryTreeBuilder(String language) throws InvalidQueryException {
    for (QueryTreeBuilder builder : BUILDERS) {
      if (builder.canHandle(language)) {
        return builder;
      }
    }
    throw new InvalidQueryException("Unsupported query language: " + language);
  }

  public static String[] getSupportedLanguages() {
    return LANGUAGES.toArray(new String[LANGUAGES.size()]);
  }
}
