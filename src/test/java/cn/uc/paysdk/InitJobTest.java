/*
 * Runs SDK init and pay through the GameHost rule, which supplies a local gateway and the game's
 * listener, and checks what reaches both. The cases are a normal init, an init without a game id,
 * an init without keys, and a pay with no init.
 */
package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.framework.common.PaySdk;

/** A game initialises the SDK through CoreDispatcher. */
@RunWith(RobolectricTestRunner.class)
public class InitJobTest {

    @Rule
    public final GameHost host = new GameHost();

    @Test
    public void initReachesTheGameForEachGameId() {
        for (int i = 0; i < 2; i++) {
            String gameId = GameHost.newGameId();
            GameHost.Result r = host.init(gameId);
            assertTrue(String.valueOf(r), r.success);
            assertEquals(1, r.code);
            assertEquals(100, r.response.getType());
            // Each loop's init must send its own auth request, so the i-th recorded request
            // carries that loop's game id.
            assertEquals(gameId, host.gateway.getRequests("cn.uc.paysdk.pay.auth").get(i).fields.get("game_id"));
        }
    }

    @Test
    public void initWithoutGameIdGivesTheCodesError() {
        Bundle params = host.initParams("");
        params.remove("game_id");
        host.call(Commands.Init, params);
        // init ends with that one error: nothing more, and nothing thrown on the main looper
        GameHost.pump();
        // After a single pump the listener must hold exactly one result; a second result or a
        // later callback would make this count fail.
        assertEquals(1, host.listener.results.size());
        GameHost.Result r = host.listener.results.get(0);
        assertFalse(r.success);
        assertEquals(0, r.code);
        assertTrue(r.error.getMessage(), r.error.getMessage().contains("GameId"));
    }

    @Test
    public void initWithoutKeysNeedsTheSecurityLibrary() {
        Bundle params = host.initParams(GameHost.newGameId());
        params.remove("m90sewet00*=");
        params.remove("m90sewed=***");
        host.call(Commands.Init, params);
        // The listener is fresh for each test, so awaitResult(0) waits for and returns the first
        // result of this call.
        GameHost.Result r = host.awaitResult(0);
        assertFalse(r.success);
        assertEquals(4109, r.code);
    }

    @Test
    public void payBeforeInitIsRefused() {
        // a fresh process: no game has been initialised
        String gameId = PaySdk.gameId = GameHost.newGameId();
        // PaySdk.gameId was set directly above, so the SDK has a game id though init never ran.
        // The refusal shows both as status -1 in the returned Bundle and as code 4095 on the
        // listener.
        Bundle status = host.call(Commands.Pay, GameHost.order(gameId, "o1", "6.00", "gems"));
        assertEquals(-1, status.getInt("status"));
        assertEquals(4095, host.listener.last().code);
    }
}
