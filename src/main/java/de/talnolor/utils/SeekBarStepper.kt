package de.talnolor.utils

import android.widget.SeekBar

/** Moves a seek bar in steps of [step] counted from [offset] and tells [onStepChanged] each new step. */
open class SeekBarStepper(private val step: Int, private val offset: Int) : SeekBar.OnSeekBarChangeListener {
    private var lastStep: Int? = null

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val stepped = offset + Math.round((progress - offset).toFloat() / step) * step
        if (stepped != progress) {
            seekBar?.progress = stepped
            return
        }
        if (stepped != lastStep) {
            lastStep = stepped
            onStepChanged(seekBar, stepped, fromUser)
        }
    }

    open fun onStepChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
