package app.talnolor

/** Extra settings of a connection reconstruction. */
class ReconstructionParams
