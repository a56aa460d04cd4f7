/*
 * Tests the game's localStorage by calling its underscore methods through reflection, the way the
 * engine calls them. A game is built by DeviceFixture, and the start option sets its size limit
 * before create and start. The test then checks setting, reading, listing, removing and clearing
 * items, and the sizes those steps produce. It also checks that data written before destroy can be
 * read after a new create and start on the same storage object, and that a later change of options
 * updates the limit.
 */
package global.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import engine.EngineRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** E4: the game's localStorage in SQLite, with the size limit from the start options. */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

    /** Calls a storage method as the engine does. */
    private static Object call(ModuleLocalStorageJNI storage, String method, Object... args) {
        // One class parameter is built for each argument, so the reflective lookup finds the
        // overload by its exact parameter types.
        ClassParameter<?>[] params = new ClassParameter<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            // Integer arguments are matched as int and every other argument as String, so only
            // methods taking int and String parameters can be called this way.
            params[i] = ClassParameter.from(args[i] instanceof Integer ? int.class : String.class, args[i]);
        }
        return ReflectionHelpers.callInstanceMethod(storage, method, params);
    }

    @Test
    public void storageSetsGetsListsRemovesAndKeepsItsLimit() throws Exception {
        GameSystemBase game = DeviceFixture.newGame(RuntimeEnvironment.getApplication());
        Bundle start = game.gameSystemJni.startOptions;
        // The option is given in megabytes: 1 here becomes the 1048576 checked below.
        start.putInt("rt_game_start_opt_limit_local_storage", 1);
        assertTrue(game.setGameStartOptions("game1", start));
        game.create();
        game.start("game.js");
        long ptr = game.gameSystemJni.getJNIPtr();
        // The native side is created with the game system's JNI pointer as its first argument.
        assertEquals(ptr, EngineRecord.calls("ModuleLocalStorageJNI.nativeCreate").get(0).args[0]);
        ModuleLocalStorageJNI storage = game.localStorage.storage;

        assertEquals(true, call(storage, "_setItem", "a", "1"));
        assertEquals(true, call(storage, "_setItem", "b", "22"));
        // Writing "a" again replaces its value and adds no key, so the length below stays 2.
        assertEquals(true, call(storage, "_setItem", "a", "333"));
        assertEquals("333", call(storage, "_getItem", "a"));
        assertNull(call(storage, "_getItem", "c"));
        assertEquals(2, call(storage, "_getLength"));
        // "a" keeps index 0 after being overwritten, "b" is at 1, and index 2, past the end, gives
        // null.
        assertEquals("b", call(storage, "_getKey", 1));
        assertNull(call(storage, "_getKey", 2));
        // Size counts the characters of keys and values: "a"+"333" is 4 and "b"+"22" is 3, giving
        // 7.
        assertEquals(7L, call(storage, "_getCurrentSize"));
        // 1 MB of characters: a write that would pass it is refused and changes nothing
        assertEquals(1048576L, call(storage, "_getLimitSize"));
        // Key "c" adds 1 and the value adds 1048569, so the total is 7 + 1 + 1048569 = 1048577,
        // one over the limit.
        assertEquals(false, call(storage, "_setItem", "c", "x".repeat(1048576 - 7)));
        assertNull(call(storage, "_getItem", "c"));
        // One character less totals exactly 1048576, so a write that reaches the limit but does
        // not pass it is accepted.
        assertEquals(true, call(storage, "_setItem", "c", "x".repeat(1048576 - 8)));

        assertEquals(true, call(storage, "_removeItem", "a"));
        // The key is already gone, so a second removal reports false.
        assertEquals(false, call(storage, "_removeItem", "a"));
        // Removing "a" with "333" frees 4 characters from the full 1048576.
        assertEquals(1048576L - 4, call(storage, "_getCurrentSize"));
        assertEquals(true, call(storage, "_clear"));
        assertEquals(0, call(storage, "_getLength"));
        assertEquals(0L, call(storage, "_getCurrentSize"));

        assertEquals(true, call(storage, "_setItem", "kept", "yes"));
        game.destroy();
        assertEquals(1, EngineRecord.calls("ModuleLocalStorageJNI.nativeDestroy").size());
        // Destroy clears the storage's database field as well as calling nativeDestroy once.
        assertNull(storage.database);
        // the data stays in the file for the next start
        game.create();
        game.start("game.js");
        assertEquals("yes", call(storage, "_getItem", "kept"));
        // "kept" plus "yes" is 7 characters, so only that item was left after the clear.
        assertEquals(7L, call(storage, "_getCurrentSize"));
        // a limit of 4096 MB is kept whole
        start.putInt("rt_game_start_opt_limit_local_storage", 4096);
        assertTrue(game.setGameStartOptions("game1", start));
        // 4096 * 1024 * 1024 is 4294967296, past the int range, so the limit must be held and
        // compared as a long.
        assertEquals(4096L * 1024 * 1024, call(storage, "_getLimitSize"));
    }
}
