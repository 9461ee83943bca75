/*
 * Landscape splash screen that plays a text animation and then routes to login or the main screen.
 * Once the text surface is first laid out, the animation is built and played a single time.
 * initAty reads the DATA_ASK_PASS flag and, if it is set, loads the stored token and refreshes it,
 * then writes the flag back to false. It then checks privacy-policy consent: without consent a
 * dialog is shown, and its callback starts a 1000 ms wait, while with consent the wait is 3000 ms.
 * After the wait, a blank stored token leads to LoginAty and any other token to MainActivity, and
 * the splash is finished either way.
 */
package com.zh.xmindeasy.ui.aty

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.view.ViewTreeObserver
import com.zh.xmindeasy.R
import com.zh.xmindeasy.base.BaseAty
import com.zh.xmindeasy.global.AppConfig
import com.zh.xmindeasy.global.GlobalCode
import com.zh.xmindeasy.ui.mvvm.SplashVm
import com.zh.xmindeasy.utils.MMKVUtil
import com.zh.xmindeasy.utils.UIhelper
import su.levenetc.android.textsurface.TextBuilder
import su.levenetc.android.textsurface.TextSurface
import su.levenetc.android.textsurface.animations.ChangeColor
import su.levenetc.android.textsurface.animations.Delay
import su.levenetc.android.textsurface.animations.Parallel
import su.levenetc.android.textsurface.animations.Rotate3D
import su.levenetc.android.textsurface.animations.Sequential
import su.levenetc.android.textsurface.animations.ShapeReveal
import su.levenetc.android.textsurface.animations.SideCut
import su.levenetc.android.textsurface.animations.Slide
import su.levenetc.android.textsurface.animations.TransSurface
import su.levenetc.android.textsurface.contants.Align

class SplashAty : BaseAty<SplashVm>() {
    override fun getLayoutId(): Int = R.layout.activity_splash_aty

    override fun initAty() {
        findViewById<TextSurface>(R.id.txtSurface).apply {
            // The animation is positioned relative to the surface, so it waits for layout. The
            // listener removes itself after its first call, so preTxt runs only once.
            viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    preTxt() //初始化
                    this@SplashAty.findViewById<TextSurface>(R.id.txtSurface).viewTreeObserver.removeOnGlobalLayoutListener(this)
                }

            })
        }

        // The flag is read before the line below resets it to false.
        val isAgree = MMKVUtil.getBool(AppConfig.DATA_ASK_PASS, false)!!
        if (isAgree) {
           GlobalCode.TOKEN = MMKVUtil.getStr(AppConfig.DATA_APP_TOKEN)
           mViewModel.refreshToken()
        }

        MMKVUtil.addBool(AppConfig.DATA_ASK_PASS, false)
        setPolicyAct()
    }

    /**
     * 是否同意隐私政策
     */
    private fun setPolicyAct() {
        val isAgree = MMKVUtil.getBool(AppConfig.DATA_ASK_POLICY, false)
        // The flag is compared with == false, so a null result counts as agreed and takes the 3000
        // ms branch.
        if (isAgree == false) {
            mViewModel.showPolicyDialog(
                curAty,
                Runnable { accessApp(1000) })
        } else {
           accessApp(3000)
        }
    }



    private fun accessApp(time: Long) {
        mViewModel.delayMain(Runnable {
            // The token is read again when the delay ends, so a token refreshed during the wait is
            // the one checked.
            GlobalCode.TOKEN = MMKVUtil.getStr(AppConfig.DATA_APP_TOKEN)
            if (GlobalCode.TOKEN.isNullOrBlank()) {
                LoginAty.launch(curAty)
                finish()
            } else {
                UIhelper.switch2Aty(
                    curAty,
                    MainActivity::class.java,
                    true
                )
                finish()
            }
        }, time)
    }

    override fun setScreen(land: Boolean) {
        // The land argument is ignored, and landscape is always requested.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    private fun preTxt() {
        findViewById<TextSurface>(R.id.txtSurface)?.also {
            // reset clears any earlier texts before the three lines are built. All three start at
            // alpha 0, with txt3 placed below txt1 and txt4 placed right of txt3.
            it.reset()
            val robotoBlack = Typeface.createFromAsset(assets, "fonts/Roboto-Black.ttf")

            val paint = Paint().also {
                it.isAntiAlias = true
                it.typeface = robotoBlack
            }

            val txt1 = TextBuilder
                .create("管理好你学的知识,")
                .setPaint(paint)
                .setSize(54F)
                .setAlpha(0)
                .setColor(Color.BLACK)
                .setPosition(Align.SURFACE_CENTER)
                .build()

            val txt3 = TextBuilder
                .create("你就成功了")
                .setPaint(paint)
                .setSize(44F)
                .setAlpha(0)
                .setColor(Color.BLACK)
                .setPosition(Align.BOTTOM_OF, txt1)
                .build()

            val txt4 = TextBuilder
                .create("99%")
                .setPaint(paint)
                .setSize(60F)
                .setAlpha(0)
                .setColor(Color.RED)
                .setPosition(Align.RIGHT_OF, txt3)
                .build()



            // If each Parallel lasts as long as its longest child, the steps take 400, 400, 700,
            // 50, 500 and 50 ms, about 2100 ms in total.
            it.play(
                Sequential(
                    Parallel(
                        ShapeReveal.create(txt1, 400, SideCut.hide(1), false),
                        Sequential(
                            Delay.duration(200),
                            ShapeReveal.create(txt1, 200, SideCut.show(1), false)
                        )
                    ),
                    Parallel(
                        TransSurface(400, txt1, 32),
                        ShapeReveal.create(txt1, 400, SideCut.show(1), false)
                    ),
                    Parallel(
                        TransSurface(300, txt3, 32),
                        Slide.showFrom(1, txt3, 700),
                        ChangeColor.to(txt3, 700, Color.BLACK)
                    ),
                    Delay.duration(50),
                    Parallel(
                        TransSurface.toCenter(txt4, 500),
                        Rotate3D.showFromSide(txt4, 500, 1)
                    ),

                    Delay.duration(50),
                )
            )
        }
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
    }


}
