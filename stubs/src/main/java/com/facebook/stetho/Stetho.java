// Stand-in for Facebook Stetho (com.facebook.stetho:stetho), the Chrome DevTools debug bridge,
// which no registry here serves. Only the members MainApplication calls; initialize does nothing.
package com.facebook.stetho;

import android.content.Context;

public class Stetho {

    public static InitializerBuilder newInitializerBuilder(Context context) {
        return new InitializerBuilder();
    }

    public static DumperPluginsProvider defaultDumperPluginsProvider(Context context) {
        return new DumperPluginsProvider();
    }

    public static InspectorModulesProvider defaultInspectorModulesProvider(Context context) {
        return new InspectorModulesProvider();
    }

    public static void initialize(Initializer initializer) {
    }

    public static class DumperPluginsProvider {
    }

    public static class InspectorModulesProvider {
    }

    public static class Initializer {
    }

    public static class InitializerBuilder {
        /**
         * The provider is ignored and nothing is served, while in Stetho it supplies the dumpapp
         * plugins.
         */
        public InitializerBuilder enableDumpapp(DumperPluginsProvider provider) {
            return this;
        }

        public InitializerBuilder enableWebKitInspector(InspectorModulesProvider provider) {
            return this;
        }

        public Initializer build() {
            return new Initializer();
        }
    }
}
