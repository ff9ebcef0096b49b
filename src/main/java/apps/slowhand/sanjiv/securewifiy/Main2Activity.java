package apps.slowhand.sanjiv.securewifiy;

/*!
 * \class Main2Activity
 * \brief The main screen as opened after a signup
 */
public class Main2Activity extends MainActivity {
}
