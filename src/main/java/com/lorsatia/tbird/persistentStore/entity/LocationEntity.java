package com.lorsatia.tbird.persistentStore.entity;

import com.lorsatia.tbird.persistentStore.annotation.Table;

/**
 * This class represents table Location
 */
@Table(value = "location")
public final class LocationEntity {
}
