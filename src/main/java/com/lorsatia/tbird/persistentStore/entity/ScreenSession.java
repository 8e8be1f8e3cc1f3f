package com.lorsatia.tbird.persistentStore.entity;

import com.lorsatia.tbird.persistentStore.annotation.Table;

/**
 * This class represents table ScreenSession
 */
@Table(value = "screen_session")
public final class ScreenSession {
}
