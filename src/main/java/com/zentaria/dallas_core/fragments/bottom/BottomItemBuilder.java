/*
 * Collects tab-to-page pairs in insertion order for the bottom bar's setItems; because builder()
 * is package-private, only classes in this package create instances.
 */
package com.zentaria.dallas_core.fragments.bottom;

import com.zentaria.dallas_core.fragments.DallasFragment;

import java.util.LinkedHashMap;

public final class BottomItemBuilder {
        private final LinkedHashMap<BottomTabBean, DallasFragment> ITEMS = new LinkedHashMap<>();

        static BottomItemBuilder builder() {
            return new BottomItemBuilder();
        }

        public final BottomItemBuilder addItem(BottomTabBean bean, DallasFragment fragment) {
            ITEMS.put(bean, fragment);
            return this;
        }

        public final BottomItemBuilder addItems(LinkedHashMap<BottomTabBean, DallasFragment> items) {
            ITEMS.putAll(items);
            return this;
        }

        /**
         * Returns the builder's own map rather than a copy, so later addItem calls change it too.
         */
        public final LinkedHashMap<BottomTabBean, DallasFragment> build() {
            return ITEMS;
        }
    }
