/**
 * Callbacks a background event-list fill uses to report start, progress, pause and completion.
 */
interface FillListener {
  void fillStarted();
  void fillDone(int displayStartIndex, EventList eventList);
  void fillPaused();
  void fillUpdate(int percentDone, long startingEvent,
                  int displayStartIndex,
                  EventList eventList);
}
