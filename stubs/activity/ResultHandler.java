// Stand-in for AndroidX activity's back-press dispatcher that an activity's observer serves.
package activity;

/**
 * Empty here, unlike the AndroidX dispatcher, which keeps the callbacks that a back press is
 * dispatched to.
 */
public class ResultHandler {
}
