package dev.ixdatia.client;

import java.util.UUID;

/** Entity identity attached to a render state. */
public interface PaintEntityIdentity {
  /** Stores the entity id and yaw. */
  void ixdaTia$setIdentity(UUID id, float yaw);

  /** Returns the stored entity id. */
  UUID ixdaTia$id();

  /** Returns the stored yaw. */
  float ixdaTia$yaw();
}
