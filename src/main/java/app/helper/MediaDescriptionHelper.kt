package app.helper

// Holds a MediaDispatch.
class MediaDescriptionHelper(@JvmField val mediaDispatch: Any?)
