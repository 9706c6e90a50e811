package com.galvonex.room.appcenter;

import java.io.Serializable;

/**
 * An app of the app centre, handed to its detail screens.
 */
public class AppEntity implements Serializable {
}
