/*
 * Stands in for the native engine library libsud_runtime.so: an empty shared library, so that
 * System.load in SUDRuntimeGameCoreHandleImpl finds a real file in an installed core's jni/<abi>/.
 * The engine's behaviour is played by the Robolectric shadows next to this file (see
 * engine/EngineRecord.java).
 */
