/*
 * Stand-in for the old AdSense for mobile SDK's ad request description: a spec gives the
 * name/value parameters of its ad request. Only what the app calls.
 */
package com.google.ads;

import android.content.Context;

import java.util.List;

public interface AdSpec {
    List<Parameter> generateParameters(Context context);

    final class Parameter {
        private final String name;
        private final String value;

        public Parameter(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
