/*
 * Media params for a game. The media type starts as "EVENTGAME", and chained setters add the id,
 * name, team names, start date and status keys.
 */
package com.garlavo.android.tracking.core.model.media;

public class GameParams extends MediaParams {

    public GameParams() {
        super("EVENTGAME");
    }

    public GameParams setId(String id) {
        put("id", id);
        return this;
    }

    public GameParams setName(String name) {
        put("name", name);
        return this;
    }

    public GameParams setHomeTeamName(String homeTeamName) {
        put("homeTeamName", homeTeamName);
        return this;
    }

    public GameParams setAwayTeamName(String awayTeamName) {
        put("awayTeamName", awayTeamName);
        return this;
    }

    public GameParams setTeamGame(boolean teamGame) {
        // Switches the media type between "TEAMGAME" and "EVENTGAME", overwriting whatever the
        // constructor or an earlier call set.
        setMediaType(teamGame ? "TEAMGAME" : "EVENTGAME");
        return this;
    }

    public GameParams setGameStartDate(String gameStartDate) {
        put("gameStartDate", gameStartDate);
        return this;
    }

    public GameParams setGameStatus(MediaStatus status) {
        // status must not be null, since its number is read; ARCHIVE, for example, stores 3.
        put("gameStatus", status.value);
        return this;
    }
}
