/*
 * Immutable holder pairing a name with two ints, kind and slot, fixed at construction.
 */
package global.runtime;

    public final class DataRecord {
        public final String name;
        public final int kind;
        public final int slot;

        public DataRecord(int kind, int slot, String name) {
            this.name = name;
            this.kind = kind;
            this.slot = slot;
        }
    }
