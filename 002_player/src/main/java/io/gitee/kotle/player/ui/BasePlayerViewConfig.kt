/*
 * Abstract base for player view configs that holds the player through its constructor.
 */
package io.gitee.kotle.player.ui

import io.gitee.kotle.player.iplayer.IPlayer

abstract class BasePlayerViewConfig <Media, Model : IPlayer.IModel<Media>>(
    override val player: IPlayer<Media, Model>
) : IPlayerView.IConfig<Media, Model>
