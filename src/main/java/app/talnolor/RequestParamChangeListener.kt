package app.talnolor

class RequestParamChangeListener(val requestParams: ConnectionRequest, val index: Int, val owner: RequestParamOwner) : OptionPicker.Listener {

    /**
     * Updates the shared requestParams in place, then hands the same object back so the view model
     * sees the change.
     */
    override fun onIndexChanged(value: Int) {
        requestParams.optionValues[index] = value
        owner.getViewModel().setRequestParams(requestParams)
    }

}
