/*
 * Stores a picked option index under key in the shared request and hands the whole request to the
 * owner's ViewModel.
 */
package app.talnolor

class RequestParamChangeListener(val requestParams: ConnectionRequest, val key: String, val owner: RequestParamOwner) : OptionPicker.Listener {

    override fun onIndexChanged(value: Int) {
        requestParams.optionValues[key] = value
        owner.getViewModel().setRequestParams(requestParams)
    }

}
