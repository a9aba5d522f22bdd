/*
 * Four roles a user can hold in live music, None included.
 */
package com.app.hero.ui.page.live.utils

enum class LiveMusicRole {

    None,

    Initiator,

    Requester,

    Participator;
}
