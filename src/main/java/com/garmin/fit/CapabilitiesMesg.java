/*
 * Typed wrapper over a generic Mesg exposing the workouts_supported value; instances are created
 * fresh from the Factory's message 1 or by copying an existing Mesg.
 */
package com.garmin.fit;

public class CapabilitiesMesg extends Mesg {

   public CapabilitiesMesg() {
      super(Factory.createMesg(1));
   }

   public CapabilitiesMesg(Mesg mesg) {
      super(mesg);
   }


   /**
    * Get workouts_supported field
    *
    * @return workoutsSupported
    */
   public Long getWorkoutsSupported() {
      return getFieldLongValue(21);
   }

   /**
    * Set workouts_supported field
    *
    * @param workoutsSupported
    */
   public void setWorkoutsSupported(Long workoutsSupported) {

      setFieldValue("workouts_supported", workoutsSupported);
   }

}
