package io.gitee.kotle.player.ui

import io.gitee.kotle.player.iplayer.IPlayer

/**
 * Config must share the same Media and Model types as the player.
 */
interface IPlayerView<Media, Model : IPlayer.IModel<Media>,
        Config : IPlayerView.IConfig<Media, Model>> : IPlayer.IListener<Media, Model> {

    interface IConfig<Media, Model : IPlayer.IModel<Media>> {
        val player: IPlayer<Media, Model>
    }

    /**
     * Whether this view needs to be registered as a player listener.
     * Defaults to false.
     */
    fun needPlayerListener(): Boolean = false

    /**
     * Both config hooks default to no-ops; implementers override only those they need.
     */
    fun onPlayerViewConfigCreated(player: IPlayer<Media, Model>, config: Config) {

    }

    fun onPlayerViewConfigDestroyed(player: IPlayer<Media, Model>, config: Config) {

    }
}
